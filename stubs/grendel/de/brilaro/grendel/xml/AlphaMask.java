/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): a container
 * whose children show only where its mask image is opaque. The mask, named by its id in the
 * context's input bindings, covers (x, y, width, height); children are drawn in the mask's own
 * coordinates, (0, 0) being its top left corner.
 */
package de.brilaro.grendel.xml;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import de.brilaro.grendel.Context;

public class AlphaMask extends Container {

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private String mMask;

    public AlphaMask(Context context) {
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

    public String getMask() {
        return mMask;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        int save = canvas.saveLayer(new RectF(mX, mY, mX + mWidth, mY + mHeight), null);
        try {
            canvas.translate(mX, mY);
            drawChildren(canvas, context);
            if (mMask != null && context != null) {
                Paint paint = newPaint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                context.drawInput(canvas, mMask, new RectF(0f, 0f, mWidth, mHeight), paint);
            }
        } finally {
            canvas.restoreToCount(save);
        }
    }
}
