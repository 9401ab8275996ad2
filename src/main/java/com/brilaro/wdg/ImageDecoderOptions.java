package com.brilaro.wdg;

/**
 * Options for decoding: the scale applied to the upright image. Default: no scaling.
 */
public class ImageDecoderOptions {
    private Scale mScale = Scale.none();

    public Scale getScale() {
        return mScale;
    }

    /**
     * A null scale means no scaling.
     */
    public void setScale(Scale scale) {
        mScale = scale == null ? Scale.none() : scale;
    }
}
