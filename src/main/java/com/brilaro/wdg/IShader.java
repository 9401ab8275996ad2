package com.brilaro.wdg;

/**
 * A shader (gradient or bitmap fill) for a paint.
 */
public interface IShader {
    enum TileMode {
        CLAMP, MIRROR, REPEAT
    }
}
