package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Two columns side by side, in a ratio that can be set (e.g. 3:2 for a preview beside its
 * options); the content of each side fades in when it is set. Further children of this frame lie
 * above the columns.
 */
public class SplitView23 extends FrameLayout {

    private static final long FADE_IN_MS = 200;

    private final LinearLayout mColumns;
    private final FrameLayout mLeftSide;
    private final FrameLayout mRightSide;

    public SplitView23(Context context) {
        this(context, null);
    }

    public SplitView23(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumns = new LinearLayout(context);
        mColumns.setOrientation(LinearLayout.HORIZONTAL);
        mLeftSide = new FrameLayout(context);
        mRightSide = new FrameLayout(context);
        mColumns.addView(mLeftSide, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mColumns.addView(mRightSide, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(mColumns, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The widths of the left and the right column are in the ratio left : right.
     */
    public void setSplitRatio(int left, int right) {
        ((LinearLayout.LayoutParams) mLeftSide.getLayoutParams()).weight = left;
        ((LinearLayout.LayoutParams) mRightSide.getLayoutParams()).weight = right;
        mColumns.requestLayout();
    }

    /**
     * Shows the content in the left column, replacing what was there, fading it in to the alpha.
     */
    public void setLeftSideContent(View content, float alpha) {
        setContent(mLeftSide, content, alpha);
    }

    /**
     * Shows the content in the right column, replacing what was there, fading it in to the alpha.
     */
    public void setRightSideContent(View content, float alpha) {
        setContent(mRightSide, content, alpha);
    }

    public FrameLayout getLeftSide() {
        return mLeftSide;
    }

    public FrameLayout getRightSide() {
        return mRightSide;
    }

    private static void setContent(FrameLayout side, View content, float alpha) {
        side.removeAllViews();
        if (content == null) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        content.setAlpha(0f);
        side.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.animate().alpha(alpha).setDuration(FADE_IN_MS).start();
    }
}
