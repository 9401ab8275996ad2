package de.brilaro.android.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view of a limited size: it takes up to its maximum size, also before it shows an
 * image, and never more.
 */
public class ViewImage extends ImageView {

    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMaxHeight = Integer.MAX_VALUE;

    public ViewImage(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * @param maxWidth  the maximum width in pixels
     * @param maxHeight the maximum height in pixels
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(limit(widthMeasureSpec, mMaxWidth), limit(heightMeasureSpec, mMaxHeight));
    }

    private static int limit(int spec, int max) {
        final int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, max);
            default:
                return max == Integer.MAX_VALUE ? 0 : max;
        }
    }
}
