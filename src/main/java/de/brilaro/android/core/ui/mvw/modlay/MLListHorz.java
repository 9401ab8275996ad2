package de.brilaro.android.core.ui.mvw.modlay;

import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * Layout of a horizontal list: the items side by side from left to right, as wide as they
 * measure (see {@link #getWidthMeasureSpec}) and as high as the view group, with the inner
 * padding between them. The vertical part of the view group's gravity places an item that is
 * lower than the list; {@link Gravity#FILL_VERTICAL} stretches it.
 */
public class MLListHorz extends ModularLayout<ModularLayoutParams> {

    private List<MLListLayoutParams> mItems;
    private int mMeasuredListWidth = -1;
    private int mMeasuredHeightSpec;

    public MLListHorz(ModularViewGroup viewGroup) {
        super(viewGroup);
    }

    /**
     * @param params   the item to measure
     * @param listWidth the width that the list shows at once, less its paddings
     * @return the width measure spec of the item; by default at most the list width
     */
    protected int getWidthMeasureSpec(MLListLayoutParams params, int listWidth) {
        return MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.AT_MOST);
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        final ModularViewGroup vg = mViewGroup;
        final int count = vg.getItemCount();
        final int listWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - vg.getPaddingLeft() - vg.getPaddingRight()
                - getPaddingLeft() - getPaddingRight());
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int itemHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - vg.getPaddingTop() - vg.getPaddingBottom()
                - getPaddingTop() - getPaddingBottom());
        final int vertical = vg.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;

        if (mItems == null || mItems.size() != count || listWidth != mMeasuredListWidth || heightMeasureSpec != mMeasuredHeightSpec) {
            final List<MLListLayoutParams> items = new ArrayList<>(count);
            final int itemHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(itemHeight, vertical == Gravity.FILL_VERTICAL ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            for (int position = 0; position < count; position++) {
                final MLListLayoutParams params = new MLListLayoutParams(position);
                final int[] size = measureItem(position, getWidthMeasureSpec(params, listWidth), itemHeightSpec);
                params.width = size[0];
                params.height = size[1];
                items.add(params);
            }
            mItems = items;
            mMeasuredListWidth = listWidth;
            mMeasuredHeightSpec = heightMeasureSpec;
        }

        int contentHeight = 0;
        for (MLListLayoutParams params : mItems) {
            contentHeight = Math.max(contentHeight, params.height);
        }
        final int areaHeight = heightMode == MeasureSpec.UNSPECIFIED ? contentHeight : itemHeight;
        int left = vg.getPaddingLeft() + getPaddingLeft();
        final int top = vg.getPaddingTop() + getPaddingTop();
        for (MLListLayoutParams params : mItems) {
            params.left = left;
            if (vertical == Gravity.BOTTOM) {
                params.top = top + areaHeight - params.height;
            } else if (vertical == Gravity.CENTER_VERTICAL) {
                params.top = top + (areaHeight - params.height) / 2;
            } else {
                params.top = top;
            }
            left += params.width + getPaddingInner();
        }
        if (!mItems.isEmpty()) {
            left -= getPaddingInner();
        }
        final int width = left + getPaddingRight() + vg.getPaddingRight();
        final int height = areaHeight + vg.getPaddingTop() + getPaddingTop() + getPaddingBottom() + vg.getPaddingBottom();
        return new int[]{View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec)};
    }

    @Override
    public ModularLayoutParams getLayoutParams(int position) {
        return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public void invalidate() {
        mItems = null;
    }

    /**
     * @return the left edge of the item at the given position, in the view group, if the layout
     *         has placed it
     */
    public Optional<Integer> getSpecificItemLeft(int position) {
        final ModularLayoutParams params = getLayoutParams(position);
        return params == null ? Optional.none() : Optional.some(params.left);
    }

    /**
     * @return the width of the item at the given position, if the layout has measured it
     */
    public Optional<Integer> getSpecificItemWidth(int position) {
        final ModularLayoutParams params = getLayoutParams(position);
        return params == null ? Optional.none() : Optional.some(params.width);
    }
}
