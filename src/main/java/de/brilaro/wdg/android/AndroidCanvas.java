/*
 * Maps the backend-neutral ICanvas calls onto an Android Canvas, which is either built over an
 * AndroidBitmap's delegate or handed in ready-made. Each call first unwraps its arguments. Paints
 * and paths are cast to their Android wrappers, rects are copied into new Android rects, matrices
 * go through AndroidMatrix.toAndroid, and bitmaps go through AndroidBitmap.createAndroidBitmap.
 * Clip, matrix and save stack live only in the wrapped Canvas, so save, restore, clip and
 * transform calls here affect every later draw made through this object.
 */
package de.brilaro.wdg.android;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IPath;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;

/**
 * An {@link ICanvas} drawing into an {@link AndroidBitmap} with an Android Canvas. Bitmaps of
 * other backends are drawn through an ARGB_8888 copy. A null paint draws with default settings.
 * Text goes through the text renderer of {@link AndroidGraphics} when one is set.
 */
public class AndroidCanvas implements ICanvas {
    /**
     * Null when the canvas was handed in rather than built over a bitmap; only toString reads it.
     */
    private final AndroidBitmap mTarget;
    private final Canvas mCanvas;
    private boolean mDestroyed;

    public AndroidCanvas(AndroidBitmap target) {
        mTarget = target;
        // The canvas draws straight into the target's Android bitmap, so the target holds the
        // drawn pixels at once, with no copy back.
        mCanvas = new Canvas(target.getDelegate());
    }

    /**
     * Draws through a canvas that has no bitmap of its own, such as the page canvas of a PDF
     * document.
     */
    public AndroidCanvas(Canvas canvas) {
        mTarget = null;
        mCanvas = canvas;
    }

    public Canvas getDelegate() {
        return mCanvas;
    }

    /**
     * Every non-null IPaint must be an AndroidPaint; any other implementation fails the cast with
     * a ClassCastException.
     */
    private static Paint paint(IPaint p) {
        return p == null ? null : ((AndroidPaint) p).getDelegate();
    }

    /**
     * A new Android rect is made on each call, so the draw never changes the caller's rect.
     */
    private static android.graphics.Rect rect(Rect r) {
        return new android.graphics.Rect(r.left, r.top, r.right, r.bottom);
    }

    private static android.graphics.RectF rect(RectF r) {
        return new android.graphics.RectF(r.left, r.top, r.right, r.bottom);
    }

    @Override
    public IGraphics getGraphics() {
        return AndroidGraphics.getInstance();
    }

    @Override
    public int getWidth() {
        return mCanvas.getWidth();
    }

    @Override
    public int getHeight() {
        return mCanvas.getHeight();
    }

    /**
     * A bitmap of another backend is copied into a fresh ARGB_8888 bitmap by createAndroidBitmap
     * on every call, so drawing it repeatedly pays for the copy each time; an AndroidBitmap is
     * drawn directly.
     */
    @Override
    public void drawBitmap(IBitmap bitmap, IMatrix matrix, IPaint paint) {
        mCanvas.drawBitmap(AndroidBitmap.createAndroidBitmap(bitmap).getDelegate(), AndroidMatrix.toAndroid(matrix),
                paint(paint));
    }

    @Override
    public void drawBitmap(IBitmap bitmap, float left, float top, IPaint paint) {
        mCanvas.drawBitmap(AndroidBitmap.createAndroidBitmap(bitmap).getDelegate(), left, top, paint(paint));
    }

    @Override
    public void drawBitmap(IBitmap bitmap, Rect src, Rect dst, IPaint paint) {
        // A null src draws the whole bitmap, scaled into dst.
        mCanvas.drawBitmap(AndroidBitmap.createAndroidBitmap(bitmap).getDelegate(), src == null ? null : rect(src),
                rect(dst), paint(paint));
    }

    @Override
    public void drawBitmap(IBitmap bitmap, Rect src, RectF dst, IPaint paint) {
        mCanvas.drawBitmap(AndroidBitmap.createAndroidBitmap(bitmap).getDelegate(), src == null ? null : rect(src),
                rect(dst), paint(paint));
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, IPaint paint) {
        mCanvas.drawRect(left, top, right, bottom, paint(paint));
    }

    @Override
    public void drawRect(RectF r, IPaint paint) {
        mCanvas.drawRect(r.left, r.top, r.right, r.bottom, paint(paint));
    }

    @Override
    public void drawPath(IPath path, IPaint paint) {
        // As with paints, the path must be an AndroidPath, or the cast fails.
        mCanvas.drawPath(((AndroidPath) path).getDelegate(), paint(paint));
    }

    @Override
    public void drawText(String text, float x, float y, IPaint paint) {
        // The renderer is looked up on every call, so setting or clearing it on AndroidGraphics
        // takes effect on the next text draw; it gets the whole string as the range 0 to its
        // length.
        AndroidTextRenderer renderer = AndroidGraphics.getInstance().getTextRenderer();
        if (renderer != null) {
            renderer.drawText(mCanvas, text, 0, text.length(), x, y, paint(paint));
        } else {
            mCanvas.drawText(text, x, y, paint(paint));
        }
    }

    @Override
    public void drawColor(int color) {
        mCanvas.drawColor(color);
    }

    @Override
    public void drawColor(int color, IXfermode.Mode mode) {
        // The mode is matched to the Porter-Duff mode of the same name.
        mCanvas.drawColor(color, AndroidXfermode.toPorterDuff(mode));
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        // The result is whether the clip that is left is non-empty; the clip only narrows until
        // the next restore.
        return mCanvas.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipRect(RectF r) {
        return mCanvas.clipRect(r.left, r.top, r.right, r.bottom);
    }

    @Override
    public void getClipBounds(Rect out) {
        // The bounds are in the canvas's current local coordinates, that is, with the current
        // matrix undone.
        android.graphics.Rect r = mCanvas.getClipBounds();
        out.set(r.left, r.top, r.right, r.bottom);
    }

    @Override
    public int save() {
        // The returned count can be passed to restoreToCount to unwind several saves at once.
        return mCanvas.save();
    }

    @Override
    public void restore() {
        mCanvas.restore();
    }

    @Override
    public void restoreToCount(int count) {
        mCanvas.restoreToCount(count);
    }

    @Override
    public void translate(float dx, float dy) {
        mCanvas.translate(dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        mCanvas.scale(sx, sy);
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        mCanvas.scale(sx, sy, px, py);
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        mCanvas.rotate(degrees, px, py);
    }

    @Override
    public void concat(IMatrix matrix) {
        mCanvas.concat(AndroidMatrix.toAndroid(matrix));
    }

    @Override
    public void setMatrix(IMatrix matrix) {
        // A null matrix resets the canvas matrix to identity.
        mCanvas.setMatrix(matrix == null ? null : AndroidMatrix.toAndroid(matrix));
    }

    @Override
    public void getMatrix(IMatrix out) {
        // The matrix is copied out as nine values, so out may be any IMatrix implementation, and
        // later changes to out leave the canvas untouched.
        Matrix m = new Matrix();
        mCanvas.getMatrix(m);
        float[] v = new float[9];
        m.getValues(v);
        out.setValues(v);
    }

    /**
     * Drops the canvas; the bitmap it drew into stays.
     */
    @Override
    public void destroy() {
        // This only sets the flag that isDestroyed reports; the draw methods don't check it, and
        // the wrapped Canvas stays usable.
        mDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public String toString() {
        return "AndroidCanvas{" + mTarget + "}";
    }
}
