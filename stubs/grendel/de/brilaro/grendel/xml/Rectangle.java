/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): a rectangle
 * filled with one color and outlined with another; the outline is centred on the edges.
 */
package de.brilaro.grendel.xml;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import de.brilaro.grendel.Context;

public class Rectangle extends Element {

    private double mX;
    private double mY;
    private double mWidth;
    private double mHeight;
    private double mStrokeWidth;
    private int mFillColor = 0xFFFFFFFF;
    private int mStrokeColor = 0;

    public Rectangle(Context context) {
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

    public double getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(double strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    /**
     * Components in 0..1.
     */
    public void setFillColor(float r, float g, float b, float a) {
        mFillColor = toColor(r, g, b, a);
    }

    /**
     * Components in 0..1.
     */
    public void setStrokeColor(float r, float g, float b, float a) {
        mStrokeColor = toColor(r, g, b, a);
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        RectF r = new RectF((float) mX, (float) mY, (float) (mX + mWidth), (float) (mY + mHeight));
        if ((mFillColor >>> 24) != 0) {
            Paint fill = newPaint();
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(mFillColor);
            canvas.drawRect(r, fill);
        }
        if ((mStrokeColor >>> 24) != 0 && mStrokeWidth > 0) {
            Paint stroke = newPaint();
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth((float) mStrokeWidth);
            stroke.setColor(mStrokeColor);
            canvas.drawRect(r, stroke);
        }
    }
}
