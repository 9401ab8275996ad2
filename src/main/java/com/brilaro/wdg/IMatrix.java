package com.brilaro.wdg;

/**
 * A 3 x 3 transformation matrix, as android.graphics.Matrix. Values are in row order:
 * scaleX, skewX, transX, skewY, scaleY, transY, persp0, persp1, persp2.
 */
public interface IMatrix {
    void set(IMatrix other);

    void setValues(float[] values);

    void getValues(float[] values);

    void reset();

    boolean isIdentity();

    void setRotate(float degrees, float px, float py);

    void setScale(float sx, float sy);

    void setTranslate(float dx, float dy);

    void preTranslate(float dx, float dy);

    void postTranslate(float dx, float dy);

    void preScale(float sx, float sy);

    void postScale(float sx, float sy);

    void preRotate(float degrees, float px, float py);

    void postRotate(float degrees, float px, float py);

    void preConcat(IMatrix other);

    void postConcat(IMatrix other);

    /**
     * Writes the inverse into inverse (which may be this) and returns true; returns false and
     * leaves inverse unchanged if the matrix cannot be inverted.
     */
    boolean invert(IMatrix inverse);

    void mapPoints(float[] pts);

    void mapPoints(float[] dst, float[] src);

    void mapVectors(float[] vecs);

    boolean mapRect(RectF rect);

    float mapRadius(float radius);
}
