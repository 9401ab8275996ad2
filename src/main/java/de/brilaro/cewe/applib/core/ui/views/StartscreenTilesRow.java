package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of two tiles side by side: each side is a column of the same width, and the room left of
 * and right of the columns is shared by two paddings. By default the columns fill the row.
 */
public class StartscreenTilesRow extends LinearLayout {

    private final View mPaddingStart;
    private final FrameLayout mLeft;
    private final FrameLayout mRight;
    private final View mPaddingEnd;
    private View mLeftView;
    private View mRightView;

    public StartscreenTilesRow(Context context) {
        this(context, null);
    }

    public StartscreenTilesRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mPaddingStart = new View(context);
        mLeft = new FrameLayout(context);
        mRight = new FrameLayout(context);
        mPaddingEnd = new View(context);
        addView(mPaddingStart, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
        addView(mLeft, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(mRight, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(mPaddingEnd, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
    }

    /**
     * The share of the row both columns take together.
     */
    public void setColumnsWeight(float weight) {
        ((LayoutParams) mLeft.getLayoutParams()).weight = weight / 2;
        ((LayoutParams) mRight.getLayoutParams()).weight = weight / 2;
        requestLayout();
    }

    /**
     * The share of the row both paddings take together, half before and half after the columns.
     */
    public void setPaddingsWeight(float weight) {
        ((LayoutParams) mPaddingStart.getLayoutParams()).weight = weight / 2;
        ((LayoutParams) mPaddingEnd.getLayoutParams()).weight = weight / 2;
        requestLayout();
    }

    /**
     * Puts the tile into the left column, replacing the one there; null empties the column.
     */
    public void setLeftSide(View tile, ViewGroup.LayoutParams params) {
        mLeftView = setSide(mLeft, mLeftView, tile, params);
    }

    /**
     * Puts the tile into the right column, replacing the one there; null empties the column.
     */
    public void setRightSide(View tile, ViewGroup.LayoutParams params) {
        mRightView = setSide(mRight, mRightView, tile, params);
    }

    public View getLeftSideView() {
        return mLeftView;
    }

    public View getRightSideView() {
        return mRightView;
    }

    private static View setSide(FrameLayout column, View old, View tile, ViewGroup.LayoutParams params) {
        if (old != null) {
            column.removeView(old);
        }
        if (tile == null) {
            return null;
        }
        if (tile.getParent() instanceof ViewGroup) {
            ((ViewGroup) tile.getParent()).removeView(tile);
        }
        FrameLayout.LayoutParams lp;
        if (params instanceof MarginLayoutParams) {
            lp = new FrameLayout.LayoutParams((MarginLayoutParams) params);
        } else if (params != null) {
            lp = new FrameLayout.LayoutParams(params);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // the tile fills its column
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        column.addView(tile, lp);
        return tile;
    }
}
