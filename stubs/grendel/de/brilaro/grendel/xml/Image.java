/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): an image,
 * named by its id in the context's input bindings, drawn into the rectangle (x, y, width, height)
 * and tinted by its surface color (each component multiplies the image's).
 */
package de.brilaro.grendel.xml;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import de.brilaro.grendel.Context;

public class Image extends Element {

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private String mId;
    private float mSurfaceR = 1f, mSurfaceG = 1f, mSurfaceB = 1f, mSurfaceA = 1f;

    public Image(Context context) {
        super(context);
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Sets the tint; opaque white (all 1) draws the image as it is, alpha 0 hides it.
     */
    public void setSurfaceColor(float r, float g, float b, float a) {
        mSurfaceR = r;
        mSurfaceG = g;
        mSurfaceB = b;
        mSurfaceA = a;
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        if (mId == null || mWidth <= 0 || mHeight <= 0 || mSurfaceA <= 0f || context == null) {
            return;
        }
        RectF dst = new RectF(mX, mY, mX + mWidth, mY + mHeight);
        Paint paint = newPaint();
        paint.setColorFilter(new android.graphics.LightingColorFilter(toColor(mSurfaceR, mSurfaceG, mSurfaceB, 1f) & 0xFFFFFF, 0));
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, mSurfaceA)) * 255f));
        context.drawInput(canvas, mId, dst, paint);
    }
}
