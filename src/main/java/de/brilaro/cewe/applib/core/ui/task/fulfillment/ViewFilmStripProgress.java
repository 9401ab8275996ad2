package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A frame of a video made into a film strip that fills with the progress of its upload: the part
 * not yet done lies under a dark veil.
 */
public class ViewFilmStripProgress extends View {

    private final int mWidth;
    private final int mHeight;
    private final Paint mVeil = new Paint();
    private Bitmap mFilmStrip;
    private float mProgress;

    /**
     * @param width  the size of the strip, in pixels
     * @param height the size of the strip, in pixels
     */
    public ViewFilmStripProgress(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
        mVeil.setColor(0xB0000000);
    }

    public void setFilmStripBitmap(Bitmap filmStrip) {
        mFilmStrip = filmStrip;
        invalidate();
    }

    /**
     * @param progress the share done, 0..1
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFilmStrip != null) {
            canvas.drawBitmap(mFilmStrip, 0, 0, null);
        }
        canvas.drawRect(mWidth * mProgress, 0, mWidth, mHeight, mVeil);
    }
}
