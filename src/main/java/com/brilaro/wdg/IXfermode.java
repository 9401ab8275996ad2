package com.brilaro.wdg;

/**
 * A transfer mode that says how drawn pixels combine with the destination (Porter-Duff).
 */
public interface IXfermode {
    enum Mode {
        CLEAR, SRC, DST, SRC_OVER, DST_OVER, SRC_IN, DST_IN, SRC_OUT, DST_OUT, SRC_ATOP, DST_ATOP, XOR,
        DARKEN, LIGHTEN, MULTIPLY, SCREEN, ADD, OVERLAY
    }

    Mode getMode();
}
