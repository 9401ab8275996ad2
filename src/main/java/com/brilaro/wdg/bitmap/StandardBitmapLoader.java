package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import std.Result;
import std.datasource.DSHandle;
import std.datasource.abstractions.dao.Id;

/**
 * The usual ways to decode an original image.
 */
public enum StandardBitmapLoader implements BitmapLookAndFeel.BitmapLoader {
    /**
     * Decodes at exactly the asked scale, or fails.
     */
    EXACT(false),
    /**
     * Decodes at the asked scale; where that does not fit in memory, at half of it, then a
     * quarter... down to an eighth (state SloppyLowResOriginal). Cached previews may be used.
     */
    SLOPPY(true);

    private static final int MAX_HALVINGS = 3;

    private final boolean mSloppy;

    StandardBitmapLoader(boolean sloppy) {
        mSloppy = sloppy;
    }

    @Override
    public boolean isSloppy() {
        return mSloppy;
    }

    @Override
    public BitmapLookAndFeel.AdvancedBitmapResult load(IGraphics g, DSHandle src, Id id, Scale scale, boolean sloppy) {
        Result<IBitmap, DecErr> res = UtilBitmap.decodeBitmap(g, src, id, scale);
        int halvings = 0;
        Scale current = scale;
        while (sloppy && res.hasErr() && res.getErr().getType() == DecErrType.OutOfMemory && halvings < MAX_HALVINGS) {
            halvings++;
            // decode the size of the asked scale, halved as often as needed
            Result<com.brilaro.wdg.Dimension, DecErr> size = UtilBitmap.getRotatedDimension(g, src, id,
                    std.datasource.VFS.getCache(), false);
            if (size.hasErr()) {
                break;
            }
            com.brilaro.wdg.Dimension asked = scale.apply(size.get());
            current = Scale.scaleToFitInside(Math.max(1, asked.getWidth() >> halvings),
                    Math.max(1, asked.getHeight() >> halvings));
            res = UtilBitmap.decodeBitmap(g, src, id, current);
        }
        if (res.hasErr()) {
            return BitmapLookAndFeel.AdvancedBitmapResult.failed(res.getErr());
        }
        return BitmapLookAndFeel.AdvancedBitmapResult.ok(res.get(), halvings == 0
                ? BitmapLookAndFeel.BitmapResultState.Ok : BitmapLookAndFeel.BitmapResultState.SloppyLowResOriginal);
    }
}
