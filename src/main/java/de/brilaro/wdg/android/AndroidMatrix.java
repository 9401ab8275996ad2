/*
 * Forwards each IMatrix transform, concatenation and mapping call to a wrapped Android Matrix.
 * Matrices of other backends are brought in through their nine values by toAndroid, which set, the
 * concat methods and AndroidCanvas share. Results go back into foreign matrices through setValues
 * in the same way, as in invert.
 */
package de.brilaro.wdg.android;

import android.graphics.Matrix;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

/**
 * An {@link IMatrix} over an Android Matrix. Other IMatrix implementations are taken through
 * their values.
 */
public class AndroidMatrix implements IMatrix {
    private final Matrix mMatrix;

    public AndroidMatrix() {
        this(new Matrix());
    }

    public AndroidMatrix(Matrix matrix) {
        mMatrix = matrix;
    }

    public Matrix getDelegate() {
        return mMatrix;
    }

    /**
     * The Android matrix of m: its delegate, or a copy of its values.
     */
    static Matrix toAndroid(IMatrix m) {
        if (m instanceof AndroidMatrix) {
            // Returns the live delegate, not a copy, so changing the result would change m itself;
            // the shown callers only read it.
            return ((AndroidMatrix) m).mMatrix;
        }
        // These are the nine values in Android's row-major 3 x 3 order: scale-x, skew-x,
        // translate-x, skew-y, scale-y, translate-y, then the three perspective values.
        float[] v = new float[9];
        m.getValues(v);
        Matrix a = new Matrix();
        a.setValues(v);
        return a;
    }

    @Override
    public void set(IMatrix other) {
        mMatrix.set(toAndroid(other));
    }

    @Override
    public void setValues(float[] values) {
        mMatrix.setValues(values);
    }

    @Override
    public void getValues(float[] values) {
        mMatrix.getValues(values);
    }

    @Override
    public void reset() {
        mMatrix.reset();
    }

    @Override
    public boolean isIdentity() {
        return mMatrix.isIdentity();
    }

    @Override
    public void setRotate(float degrees, float px, float py) {
        mMatrix.setRotate(degrees, px, py);
    }

    @Override
    public void setScale(float sx, float sy) {
        mMatrix.setScale(sx, sy);
    }

    @Override
    public void setTranslate(float dx, float dy) {
        mMatrix.setTranslate(dx, dy);
    }

    @Override
    public void preTranslate(float dx, float dy) {
        // Pre applies the new step before the existing transform, and post applies it after. With
        // a scale of 2 in place, preTranslate(10, 0) maps x = 0 to 20, while postTranslate(10, 0)
        // maps x = 0 to 10.
        mMatrix.preTranslate(dx, dy);
    }

    @Override
    public void postTranslate(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public void preScale(float sx, float sy) {
        mMatrix.preScale(sx, sy);
    }

    @Override
    public void postScale(float sx, float sy) {
        mMatrix.postScale(sx, sy);
    }

    @Override
    public void preRotate(float degrees, float px, float py) {
        mMatrix.preRotate(degrees, px, py);
    }

    @Override
    public void postRotate(float degrees, float px, float py) {
        mMatrix.postRotate(degrees, px, py);
    }

    @Override
    public void preConcat(IMatrix other) {
        mMatrix.preConcat(toAndroid(other));
    }

    @Override
    public void postConcat(IMatrix other) {
        mMatrix.postConcat(toAndroid(other));
    }

    @Override
    public boolean invert(IMatrix inverse) {
        // The inverse goes into a scratch matrix first, so inverse is left unchanged when this
        // matrix is singular, e.g. after setScale(0, 1).
        Matrix inv = new Matrix();
        if (!mMatrix.invert(inv)) {
            return false;
        }
        float[] v = new float[9];
        inv.getValues(v);
        inverse.setValues(v);
        return true;
    }

    @Override
    public void mapPoints(float[] pts) {
        mMatrix.mapPoints(pts);
    }

    @Override
    public void mapPoints(float[] dst, float[] src) {
        mMatrix.mapPoints(dst, src);
    }

    @Override
    public void mapVectors(float[] vecs) {
        mMatrix.mapVectors(vecs);
    }

    @Override
    public boolean mapRect(RectF rect) {
        // The rect is mapped through a temporary Android rect and copied back. The result is true
        // only if the mapped shape is still an axis-aligned rectangle: after a 45 degree rotation
        // it is false, and rect becomes the bounds of the rotated corners.
        android.graphics.RectF r = new android.graphics.RectF(rect.left, rect.top, rect.right, rect.bottom);
        boolean rectStaysRect = mMatrix.mapRect(r);
        rect.set(r.left, r.top, r.right, r.bottom);
        return rectStaysRect;
    }

    @Override
    public float mapRadius(float radius) {
        return mMatrix.mapRadius(radius);
    }

    @Override
    public String toString() {
        return mMatrix.toShortString();
    }
}
