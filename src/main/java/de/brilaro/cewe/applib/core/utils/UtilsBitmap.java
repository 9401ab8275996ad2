package de.brilaro.cewe.applib.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * Bitmap helpers.
 */
public final class UtilsBitmap {

    private UtilsBitmap() {
    }

    /**
     * Decodes an image resource at the smallest power-of-two reduction that still covers the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Tints the mutable bitmap in place with the colour, blended by the given mode.
     */
    public static Bitmap tint(Bitmap bitmap, PorterDuff.Mode mode, int color) {
        new Canvas(bitmap).drawColor(color, mode);
        return bitmap;
    }
}
