/*
 * Declares how a backend draws into its bitmap: bitmaps placed by position, matrix or source and
 * destination rectangles, plus rectangles, paths, text and solid colours, all styled by an IPaint,
 * along with clipping and transform calls.
 */
package com.brilaro.wdg;

/**
 * Draws into a bitmap, as android.graphics.Canvas.
 */
public interface ICanvas extends IDestroyable {
    IGraphics getGraphics();

    int getWidth();

    int getHeight();

    void drawBitmap(IBitmap bitmap, IMatrix matrix, IPaint paint);

    void drawBitmap(IBitmap bitmap, float left, float top, IPaint paint);

    void drawBitmap(IBitmap bitmap, Rect src, Rect dst, IPaint paint);

    void drawBitmap(IBitmap bitmap, Rect src, RectF dst, IPaint paint);

    void drawRect(float left, float top, float right, float bottom, IPaint paint);

    void drawRect(RectF rect, IPaint paint);

    void drawPath(IPath path, IPaint paint);

    void drawText(String text, float x, float y, IPaint paint);

    void drawColor(int color);

    void drawColor(int color, IXfermode.Mode mode);

    boolean clipRect(float left, float top, float right, float bottom);

    boolean clipRect(RectF rect);

    /**
     * Fills the caller's Rect instead of returning a new one; getMatrix uses the same
     * out-parameter pattern with a caller-supplied IMatrix.
     */
    void getClipBounds(Rect out);

    /**
     * The int that save returns is the count that restoreToCount takes.
     */
    int save();

    void restore();

    void restoreToCount(int count);

    void translate(float dx, float dy);

    void scale(float sx, float sy);

    void scale(float sx, float sy, float px, float py);

    void rotate(float degrees, float px, float py);

    void concat(IMatrix matrix);

    void setMatrix(IMatrix matrix);

    void getMatrix(IMatrix out);
}
