/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): an image
 * uploaded to a render context. It holds a copy of the decoded bitmap that the context draws.
 */
package de.brilaro.grendel.integration;

import android.graphics.Bitmap;

public class Input {

    private Bitmap mBitmap;
    private final double[] mLtrbRegion;

    /**
     * @param bitmap     the pixels, owned by this input from now on
     * @param ltrbRegion the part of the bitmap that holds the image (left, top, right, bottom);
     *                   all zero for the whole bitmap
     */
    public Input(Bitmap bitmap, double[] ltrbRegion) {
        mBitmap = bitmap;
        mLtrbRegion = ltrbRegion != null ? ltrbRegion.clone() : new double[4];
    }

    public synchronized int getWidth() {
        return mBitmap != null ? mBitmap.getWidth() : 0;
    }

    public synchronized int getHeight() {
        return mBitmap != null ? mBitmap.getHeight() : 0;
    }

    /**
     * @return the pixels, or null once deleted
     */
    public synchronized Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * @return the part of the bitmap that holds the image; the whole bitmap when no region is set
     */
    public synchronized double[] getRegion() {
        boolean none = mLtrbRegion[0] == 0 && mLtrbRegion[1] == 0 && mLtrbRegion[2] == 0 && mLtrbRegion[3] == 0;
        if (none && mBitmap != null) {
            return new double[]{0, 0, mBitmap.getWidth(), mBitmap.getHeight()};
        }
        return mLtrbRegion.clone();
    }

    /**
     * Frees the pixels. Deleting twice does nothing.
     */
    public synchronized void delete() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
