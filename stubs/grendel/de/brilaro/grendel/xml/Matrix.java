/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): a container
 * placed at (x, y) that clips its children to its width and height and draws them through its
 * transform. Children are in the matrix's own coordinates: (0, 0) is its top left corner before
 * the transform. A matrix whose width or height is not set does not clip.
 */
package de.brilaro.grendel.xml;

import android.graphics.Canvas;

import de.brilaro.grendel.Context;

public class Matrix extends Container {

    private double mX;
    private double mY;
    private double mWidth;
    private double mHeight;
    private final android.graphics.Matrix mTransform = new android.graphics.Matrix();

    public Matrix(Context context) {
        super(context);
    }

    public double getX() {
        return mX;
    }

    public void setX(double x) {
        mX = x;
    }

    public double getY() {
        return mY;
    }

    public void setY(double y) {
        mY = y;
    }

    public double getWidth() {
        return mWidth;
    }

    public void setWidth(double width) {
        mWidth = width;
    }

    public double getHeight() {
        return mHeight;
    }

    public void setHeight(double height) {
        mHeight = height;
    }

    /**
     * Sets the transform to identity.
     */
    public synchronized void reset() {
        mTransform.reset();
    }

    /**
     * Moves the children by (dx, dy), after the transform set so far.
     */
    public synchronized void translate(double dx, double dy) {
        mTransform.postTranslate((float) dx, (float) dy);
    }

    public void translate(float dx, float dy) {
        translate((double) dx, (double) dy);
    }

    /**
     * Scales the children around the origin, after the transform set so far.
     */
    public synchronized void scale(double sx, double sy) {
        mTransform.postScale((float) sx, (float) sy);
    }

    /**
     * Sets the transform from a 3x3 matrix in row-major order, as android.graphics.Matrix gives
     * its values.
     */
    public synchronized void setMatrix(double[] values) {
        float[] f = new float[9];
        for (int i = 0; i < 9; i++) {
            f[i] = (float) values[i];
        }
        mTransform.setValues(f);
    }

    /**
     * @return a copy of the transform
     */
    public synchronized android.graphics.Matrix getTransform() {
        return new android.graphics.Matrix(mTransform);
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        int save = canvas.save();
        try {
            canvas.translate((float) mX, (float) mY);
            if (mWidth > 0 && mHeight > 0) {
                canvas.clipRect(0f, 0f, (float) mWidth, (float) mHeight);
            }
            canvas.concat(getTransform());
            drawChildren(canvas, context);
        } finally {
            canvas.restoreToCount(save);
        }
    }
}
