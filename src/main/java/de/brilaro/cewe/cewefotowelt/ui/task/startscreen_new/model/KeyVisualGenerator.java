package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Makes the bitmap of a key visual from its image resource, no larger than asked: bitmaps are
 * decoded subsampled, other drawables (vectors, shapes) are drawn at the size.
 */
public final class KeyVisualGenerator {

    /**
     * The resource is no image.
     */
    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }

    private KeyVisualGenerator() {
    }

    /**
     * @return the power of two by which an image of the size is subsampled to fit the maximum
     * size, e.g. 2 for 1000 x 800 into 400 x 400
     */
    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap generate(Context context, int imageRes, int maxWidth, int maxHeight) throws DecodingException, InterruptedException {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), imageRes, bounds);
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes, options);
            if (bitmap == null) {
                throw new DecodingException("can't decode image " + imageRes);
            }
            return bitmap;
        }
        final Drawable drawable = context.getResources().getDrawable(imageRes, context.getTheme());
        if (drawable == null) {
            throw new DecodingException("no image " + imageRes);
        }
        final int width = drawable.getIntrinsicWidth() > 0 ? Math.min(drawable.getIntrinsicWidth(), maxWidth) : maxWidth;
        final int height = drawable.getIntrinsicHeight() > 0 ? Math.min(drawable.getIntrinsicHeight(), maxHeight) : maxHeight;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
