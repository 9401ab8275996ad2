package de.brilaro.android.core.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can be limited to a maximum width (and height): it never measures itself
 * larger, however much room its parent offers.
 */
public class LayoutFrame extends FrameLayout {

    private int mMaximumWidth = Integer.MAX_VALUE;
    private int mMaximumHeight = Integer.MAX_VALUE;

    public LayoutFrame(Context context) {
        super(context);
    }

    public LayoutFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaximumWidth(int maximumWidth) {
        mMaximumWidth = maximumWidth;
        requestLayout();
    }

    public int getMaximumWidth() {
        return mMaximumWidth;
    }

    public void setMaximumHeight(int maximumHeight) {
        mMaximumHeight = maximumHeight;
        requestLayout();
    }

    public int getMaximumHeight() {
        return mMaximumHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(LayoutLinear.limit(widthMeasureSpec, mMaximumWidth), LayoutLinear.limit(heightMeasureSpec, mMaximumHeight));
    }
}
