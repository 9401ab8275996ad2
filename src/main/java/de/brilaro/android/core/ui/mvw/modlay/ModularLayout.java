package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.model.IAdapterViewSize;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import android.util.SparseArray;

/**
 * Places the items of a {@link ModularViewGroup}: it measures the whole content and gives each
 * item its rectangle as {@link ModularLayoutParams}, whether its view exists or not. The layout
 * has its own padding around all items and a padding between two items (inner padding); the view
 * group's padding lies outside both.
 *
 * @param <LP> the layout params that the layout gives its items
 */
public abstract class ModularLayout<LP extends ModularLayoutParams> {

    protected final ModularViewGroup mViewGroup;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private int mPaddingInner;
    private final SparseArray<View> mMeasuringViews = new SparseArray<>();

    protected ModularLayout(ModularViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        invalidate();
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    /**
     * Sets the space between two items, in pixels.
     */
    public void setPaddingInner(int paddingInner) {
        mPaddingInner = paddingInner;
        invalidate();
    }

    public int getPaddingInner() {
        return mPaddingInner;
    }

    /**
     * Measures the content of the view group for the given measure specs of the view group.
     *
     * @return width and height of the view group
     */
    public abstract int[] measure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * @return the params of the item at the given position as of the last measure, null if the
     *         layout does not know them
     */
    public abstract LP getLayoutParams(int position);

    /**
     * Forgets what the layout knows of the items, so the next measure places them anew.
     */
    public abstract void invalidate();

    /**
     * Measures the item at the given position with the given specs, through a view that the
     * adapter gives for measuring ({@link IAdapterViewSize}, else its normal view).
     *
     * @return the measured width and height
     */
    protected int[] measureItem(int position, int widthMeasureSpec, int heightMeasureSpec) {
        final Adapter adapter = mViewGroup.getAdapter();
        final int type = adapter.getItemViewType(position);
        final View convertView = mMeasuringViews.get(type);
        final View view = adapter instanceof IAdapterViewSize
                ? ((IAdapterViewSize) adapter).getSize(position, convertView, mViewGroup)
                : adapter.getView(position, convertView, mViewGroup);
        mMeasuringViews.put(type, view);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
