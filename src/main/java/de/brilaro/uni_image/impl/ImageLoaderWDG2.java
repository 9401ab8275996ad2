/*
 * Decodes image streams into Android bitmaps with the wdg decoder, asking it to scale the result
 * so it covers the requested box, and rethrows every failure as a plain Exception.
 */
package de.brilaro.uni_image.impl;

import android.graphics.Bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.InputStream;

import std.Result;

public class ImageLoaderWDG2 extends ImageLoaderBase {

    @Override
    protected Bitmap decodeStream(InputStream io, float width, float height)throws Exception {
        try {
            ImageDecoderOptions opts = new ImageDecoderOptions();
            // When both dimensions are zero or negative, no scale is set and the image decodes at
            // its own size.
            if (width > 0 || height > 0) {
                // Rounding up keeps the target at least as large as requested, e.g. 100.2 becomes
                // 101.
                opts.setScale(Scale.scaleToFitOutside((int) Math.ceil(width), (int) Math.ceil(height)));
            }

            Result<IBitmap, DecErr> result = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), io, opts);

            if (result.hasErr()){
                // This Exception is caught below and wrapped once more.
                throw new Exception(result.getErr().asException());
            }

            // The decoder was given AndroidGraphics, so the cast expects an AndroidBitmap.
            return ((AndroidBitmap) result.get()).unwrap();
        }catch (Throwable e){
            throw  new Exception(e);
         }
    }
}
