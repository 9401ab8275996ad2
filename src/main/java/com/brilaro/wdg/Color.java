/*
 * Static helpers that pack and unpack the 8-bit channels of an ARGB int, plus a few named colours.
 */
package com.brilaro.wdg;

/**
 * ARGB colours packed in an int (alpha in the top byte), as android.graphics.Color.
 */
public final class Color {
    public static final int BLACK = 0xFF000000;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int LTGRAY = 0xFFCCCCCC;
    public static final int TRANSPARENT = 0;

    private Color() {
    }

    public static int alpha(int color) {
        // The unsigned shift keeps alpha in 0..255 even though the sign bit is set, for example
        // 0xFF000000 gives 255.
        return color >>> 24;
    }

    public static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int rgb(int red, int green, int blue) {
        return argb(0xFF, red, green, blue);
    }

    public static int argb(int alpha, int red, int green, int blue) {
        // Nothing is masked, so a channel outside 0..255 spills into its neighbour; for example,
        // red 256 sets the lowest alpha bit.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
