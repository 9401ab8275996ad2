package de.brilaro.android.core.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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

    /**
     * Shows the given view as the only content of the frame, instead of what it showed before.
     *
     * @param animated true to fade the view in
     */
    public void switchView(View view, ViewGroup.LayoutParams params, boolean animated) {
        if (getChildCount() == 1 && getChildAt(0) == view) {
            view.setLayoutParams(params);
            return;
        }
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, params);
        if (animated) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(LayoutLinear.limit(widthMeasureSpec, mMaximumWidth), LayoutLinear.limit(heightMeasureSpec, mMaximumHeight));
    }
}
