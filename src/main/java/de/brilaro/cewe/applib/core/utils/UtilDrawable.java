/*
 * Builds and combines Android drawables: it converts them to bitmaps, loads resources tinted or
 * scaled, composites content through a mask with a Porter-Duff mode, and swaps, cross-fades or
 * recycles layers. All methods are static. The only shared state is three lazily created Paint
 * objects, guarded by the class lock and reused by the mask-drawing overloads. The canvas helpers
 * wrap a caller-supplied Runnable in save and restore, so canvas state is put back even when the
 * Runnable throws.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.drawables.FixedCircularProgressDrawable;

public class UtilDrawable
{
    public static Bitmap drawableToBitmap(Drawable drawable)
    {

        // A BitmapDrawable returns its own backing bitmap rather than a copy, so recycling the
        // result also leaves that drawable unusable.
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Any other drawable is rendered once at its intrinsic size. createBitmap rejects a width
        // or height of zero or less, so a drawable that reports no intrinsic size (-1) fails here.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    private static Drawable getWrappedDrawable(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // Wrapping through DrawableCompat lets the tint calls below take effect on older platform
        // versions as well.
        drawable = DrawableCompat.wrap(drawable);
        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int colorId) {
        Drawable drawable = getWrappedDrawable(context, drawableId);
        // The colour resource is resolved as a ColorStateList, so the tint can follow view state
        // such as pressed or disabled.
        DrawableCompat.setTintList(drawable,
                AppCompatResources.getColorStateList(context, colorId));
        return drawable;
    }

    public static Drawable getTintedDrawableWithColor(Context context, int drawableId, int color) {
        Drawable drawable = getWrappedDrawable(context, drawableId);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable getSizedDrawable(Context context, int drawableId, int destSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // The result is always square, destSize by destSize, and filtered; a non-square source is
        // stretched to fit.
        bitmap = Bitmap.createScaledBitmap(bitmap, destSize, destSize, true);
        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, destSize, destSize);
        return drawable;
    }

    public static Drawable getPaddedDrawable(Context context, int drawableId, int destSize, int paddedSize) {
        final Drawable drawable = getSizedDrawable(context, drawableId, destSize);
        // The same inset goes on all four sides; with destSize 48 and paddedSize 56, each side is
        // inset by 8.
        return new InsetDrawable(drawable, paddedSize - destSize);
    }

    /**
     * SRC_ATOP keeps the rendered content only where the mask has coverage, and takes the mask's
     * alpha there.
     */
    public static void drawClippedToMask(int sizeX, int sizeY,
                                         Drawable drawableClip, Canvas canvas, Runnable renderDrawable) {
        drawClippedToMask(sizeX, sizeY, drawableClip, canvas, PorterDuff.Mode.SRC_ATOP, renderDrawable);
    }

    /**
     * MULTIPLY multiplies the rendered colours with the mask's pixels instead of only clipping to
     * it.
     */
    public static void drawMultWithMask(int sizeX, int sizeY,
                                        Drawable drawableClip, Canvas canvas, Runnable renderDrawable) {
        drawClippedToMask(sizeX, sizeY, drawableClip, canvas, PorterDuff.Mode.MULTIPLY, renderDrawable);
    }

    /**
     * These are shared by all callers and threads. Each is created once, on first use, inside a
     * synchronized block and is not modified afterwards.
     */
    private static Paint mComposePaintSrcAtop;
    private static Paint mComposePaintMult;
    private static Paint mBlitPaint;
    public static void drawClippedToMask(int sizeX, int sizeY,
                                              Drawable drawableClip, Canvas canvas, PorterDuff.Mode mode, Runnable renderDrawable) {
        Paint paint;
        // Only the two common modes get a cached Paint; any other mode builds a fresh Paint on
        // every call.
        if (mode == PorterDuff.Mode.SRC_ATOP) {
            synchronized(UtilDrawable.class) {
                if (mComposePaintSrcAtop == null) {
                    mComposePaintSrcAtop = new Paint();
                    mComposePaintSrcAtop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                }
                paint = mComposePaintSrcAtop;
            }
        } else if (mode == PorterDuff.Mode.MULTIPLY) {
            synchronized(UtilDrawable.class) {
                if (mComposePaintMult == null) {
                    mComposePaintMult = new Paint();
                    mComposePaintMult.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                }
                paint = mComposePaintMult;
            }
        } else {
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        drawClippedToMask(sizeX, sizeY, drawableClip, canvas, paint, renderDrawable);
    }

    public static void drawClippedToMask(int sizeX, int sizeY,
                                         Drawable drawableClip, Canvas canvas, Paint paint, Runnable renderDrawable) {
        // With no mask, the content is drawn straight onto the canvas without any layer.
        if (drawableClip == null) {
            renderDrawable.run();
            return;
        }

        synchronized (UtilDrawable.class) {
            if (mBlitPaint == null) {
                mBlitPaint = new Paint();
            }
        }

        // The outer layer isolates the mask and content, so the compositing below sees only them
        // and not what is already on the canvas. It is blended back with a plain Paint.
        canvas.saveLayer(new RectF(0, 0, sizeX, sizeY), mBlitPaint);

        try {
            // The mask draws with its own bounds, which the caller must set in the same
            // coordinates as sizeX and sizeY.
            drawableClip.draw(canvas);
            // The inner layer collects the content; when restored, it is merged onto the mask
            // using the paint's transfer mode.
            canvas.saveLayer(new RectF(0, 0, sizeX, sizeY), paint);
            try {
                renderDrawable.run();
            } finally {
                // Restores run innermost first. The content therefore merges with the mask before
                // the combined result reaches the canvas.
                canvas.restore();
            }
        } finally {
            canvas.restore();
        }
    }

    public static CircularProgressDrawable createCircularProgress(Context context, int color){
        CircularProgressDrawable result = new FixedCircularProgressDrawable(context);
        result.setColorSchemeColors(color);
        return result;
    }

    public static CircularProgressDrawable createThemedCircularProgress(Context context){
        // Reads colorControlActivated from the context's theme and falls back to black if the
        // theme lacks it.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorControlActivated});
        try {
            return createCircularProgress(context, a.getColor(0, Color.BLACK));
        } finally {
            // The TypedArray is recycled in finally, even if creating the drawable throws.
            a.recycle();
        }
    }

    public static void deepRecycleBitmaps(Drawable drawable){
        // Recursion follows LayerDrawable children, which includes TransitionDrawable. Other
        // containers such as InsetDrawable are not opened, so their bitmaps stay alive. A recycled
        // bitmap can no longer be drawn.
        if (drawable instanceof BitmapDrawable){
            ((BitmapDrawable)drawable).getBitmap().recycle();
        } else if (drawable instanceof LayerDrawable){
            for (int i = 0; i < ((LayerDrawable)drawable).getNumberOfLayers(); i++){
                deepRecycleBitmaps(((LayerDrawable)drawable).getDrawable(i));
            }
        }
    }

    public static void updateWrappedDrawable(LayerDrawable wrappingDrawable, Drawable drawable, boolean deepRecycle){
        // Only layer 0 is replaced, located through its id; its position and any other layers are
        // left as they are.
        int wrappedLayerId = wrappingDrawable.getId(0);
        Drawable oldDrawable = wrappingDrawable.getDrawable(0);
        wrappingDrawable.setDrawableByLayerId(wrappedLayerId, drawable);
        // Recycling happens after the swap, so the wrapper no longer points at the old bitmaps.
        if (deepRecycle){
            deepRecycleBitmaps(oldDrawable);
        }
        drawable.invalidateSelf();
    }

    public static TransitionDrawable createTransitionDrawable(final Drawable fromDrawable,
                                                              final Drawable toDrawable, int durationInMillis){
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{ fromDrawable, toDrawable });
        // With cross-fade on, the first drawable fades out while the second fades in, instead of
        // the second being drawn over a still-opaque first.
        transition.setCrossFadeEnabled(true);
        // Callers receive a drawable already set to fade over durationInMillis milliseconds; they
        // do not start it themselves.
        transition.startTransition(durationInMillis);
        return transition;
    }

    public static void drawInMatrix(Canvas canvas, Matrix matrix, Runnable drawRunnable) {
        canvas.save();
        // concat multiplies the matrix onto the current transform rather than replacing it, so
        // nested calls compose.
        canvas.concat(matrix);
        try {
            drawRunnable.run();
        } finally {
            canvas.restore();
        }
    }

    public static void drawInClipRect(Canvas canvas, RectF clipRect, Runnable drawRunnable) {
        canvas.save();
        // The clip intersects the current clip, so it can only shrink the visible area, never
        // enlarge it.
        canvas.clipRect(clipRect);
        try {
            drawRunnable.run();
        } finally {
            canvas.restore();
        }
    }
}
