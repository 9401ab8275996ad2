package de.brilaro.android.views.filepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Makes icons as bitmaps.
 */
public final class IconFactory {

    private IconFactory() {
    }

    /**
     * Draws the drawable into a square bitmap of the size, in one colour (its shape tinted with
     * the colour), keeping its aspect ratio and centering it.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap createIconSimple(Context context, int size, int color, int drawableResId) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
        final Drawable source = ContextCompat.getDrawable(context, drawableResId);
        if (source == null) {
            return bitmap;
        }
        final Drawable drawable = source.mutate();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = size;
            h = size;
        }
        final float scale = Math.min(size / (float) w, size / (float) h);
        final int dw = Math.round(w * scale);
        final int dh = Math.round(h * scale);
        final int left = (size - dw) / 2;
        final int top = (size - dh) / 2;
        drawable.setBounds(left, top, left + dw, top + dh);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
