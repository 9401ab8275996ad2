package com.brilaro.wdg;

public class UtilCanvasTileable {

    /**
     * These rects are reused on every call, so an instance must not be used by several threads at
     * once.
     */
    private Rect mSrcH = new Rect();

    private Rect mSrcV = new Rect();

    private Rect mDst = new Rect();

    /**
     * Ctor.
     */
    public UtilCanvasTileable() {
    }

    /**
     * Stretches the bitmap horizontally and tiles it vertically; the last tile is cut to the remaining height.
     *
     * @param bmp The bitmap
     * @param gfx The canvas
     * @param l   The dest left coordinate.
     * @param t   The dest top coordinate.
     * @param r   The dest right coordinate.
     * @param b   The dest bottom coordinate.
     * @param p   The paint.
     */
    public void stretchHorTileVerExactly(IBitmap bmp, ICanvas gfx, int l, int t, int r, int b, IPaint p) {
        // A bitmap height of 0 makes the modulo throw ArithmeticException.
        int height = bmp.getHeight();
        int overlap = (b - t) % height; //0, .. height-1
        // E.g. t=0, b=250, height 100 give overlap 50 and adjBottom 200. Full tiles go at 0 and
        // 100, and the top 50 rows fill 200..250.
        int adjBottom = b - overlap;

        mSrcH.set(0, 0, bmp.getWidth(), height);
        mDst.set(0, 0, r - l, height);

        while(t < adjBottom) {
            mDst.offsetTo(l, t);
            gfx.drawBitmap(bmp, mSrcH, mDst, p);
            t += height;
        }

        // When overlap is 0, a zero-height draw is still issued.
        mSrcH.set(0, 0, bmp.getWidth(), overlap);
        mDst.set(l, t, r, overlap + t);
        gfx.drawBitmap(bmp, mSrcH, mDst, p);
    }

    /**
     * Tiles the bitmap horizontally and stretches it vertically; the last tile is cut to the remaining width.
     *
     * @param bmp The bitmap
     * @param gfx The canvas
     * @param l   The dest left coordinate.
     * @param t   The dest top coordinate.
     * @param r   The dest right coordinate.
     * @param b   The dest bottom coordinate.
     * @param p   The paint.
     */
    public void tileHorExactlyStretchVer(IBitmap bmp, ICanvas gfx, int l, int t, int r, int b, IPaint p) {
        int width = bmp.getWidth();
        int overlap = (r - l) % width; //0, .. width-1
        // Same scheme horizontally: r-l=250 and width 100 give tiles at l and l+100, then a 50 px
        // strip.
        int adjRigth = r - overlap;

        mSrcH.set(0, 0, width, bmp.getHeight());
        mDst.set(0, 0, width, b - t);

        while(l < adjRigth) {
            mDst.offsetTo(l, t);
            gfx.drawBitmap(bmp, mSrcH, mDst, p);
            l += width;
        }

        mSrcH.set(0, 0, overlap, bmp.getHeight());
        mDst.set(l, t, overlap + l, b);
        gfx.drawBitmap(bmp, mSrcH, mDst, p);
    }
}
