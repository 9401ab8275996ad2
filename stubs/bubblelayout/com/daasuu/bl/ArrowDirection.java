/*
 * Stand-in for com.daasuu:BubbleLayout (not served here): the side of the bubble that carries
 * the arrow. The app only points arrows downwards.
 */
package com.daasuu.bl;

public enum ArrowDirection {
    /** The arrow hangs below the bubble, pointing down. */
    BOTTOM
}
