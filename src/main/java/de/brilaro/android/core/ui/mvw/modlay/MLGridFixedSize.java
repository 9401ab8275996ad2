package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View;
import android.view.View.MeasureSpec;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout of a grid whose cells all have the same size: a fixed number of lines across the scroll
 * axis (columns of a vertical grid, rows of a horizontal one) share the space across it, with the
 * inner padding between cells. Along the axis a cell is as long as a fixed size, or as its
 * aspect ratio (width / height) makes it. Items fill the grid line by line.
 */
public class MLGridFixedSize extends ModularLayout<ModularLayoutParams> {

    private final boolean mVertical;
    private int mLineCount = 2;
    private Float mAspectRatio = 1f;
    private Integer mLineLength;
    private List<ModularLayoutParams> mItems;

    /**
     * @param vertical true for a grid that grows downwards (fixed columns), false for one that
     *                 grows to the right (fixed rows)
     */
    public MLGridFixedSize(ModularViewGroup viewGroup, boolean vertical) {
        super(viewGroup);
        mVertical = vertical;
    }

    /**
     * Sets the number of lines across the axis and the aspect ratio (width / height) of a cell.
     */
    public void setLineCountAndAspectRatio(int lineCount, float aspectRatio) {
        mLineCount = Math.max(1, lineCount);
        mAspectRatio = aspectRatio;
        mLineLength = null;
        invalidate();
    }

    /**
     * Sets the number of lines across the axis and the length of a cell along it, in pixels (the
     * row height of a vertical grid, the column width of a horizontal one).
     */
    public void setLineCountAndLength(int lineCount, int length) {
        mLineCount = Math.max(1, lineCount);
        mLineLength = length;
        mAspectRatio = null;
        invalidate();
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        final ModularViewGroup vg = mViewGroup;
        final int count = vg.getItemCount();
        final int across = mVertical
                ? MeasureSpec.getSize(widthMeasureSpec) - vg.getPaddingLeft() - vg.getPaddingRight() - getPaddingLeft() - getPaddingRight()
                : MeasureSpec.getSize(heightMeasureSpec) - vg.getPaddingTop() - vg.getPaddingBottom() - getPaddingTop() - getPaddingBottom();
        final int cellAcross = Math.max(0, (across - getPaddingInner() * (mLineCount - 1)) / mLineCount);
        final int cellAlong;
        if (mLineLength != null) {
            cellAlong = mLineLength;
        } else if (mVertical) {
            cellAlong = Math.round(cellAcross / mAspectRatio);
        } else {
            cellAlong = Math.round(cellAcross * mAspectRatio);
        }
        final int originX = vg.getPaddingLeft() + getPaddingLeft();
        final int originY = vg.getPaddingTop() + getPaddingTop();
        final List<ModularLayoutParams> items = new ArrayList<>(count);
        for (int position = 0; position < count; position++) {
            final ModularLayoutParams params = new ModularLayoutParams(position);
            final int line = position % mLineCount;
            final int step = position / mLineCount;
            if (mVertical) {
                params.left = originX + line * (cellAcross + getPaddingInner());
                params.top = originY + step * (cellAlong + getPaddingInner());
                params.width = cellAcross;
                params.height = cellAlong;
            } else {
                params.left = originX + step * (cellAlong + getPaddingInner());
                params.top = originY + line * (cellAcross + getPaddingInner());
                params.width = cellAlong;
                params.height = cellAcross;
            }
            items.add(params);
        }
        mItems = items;
        final int steps = (count + mLineCount - 1) / mLineCount;
        final int along = steps == 0 ? 0 : steps * cellAlong + (steps - 1) * getPaddingInner();
        if (mVertical) {
            final int height = originY + along + getPaddingBottom() + vg.getPaddingBottom();
            return new int[]{View.resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                    View.resolveSize(height, heightMeasureSpec)};
        }
        final int width = originX + along + getPaddingRight() + vg.getPaddingRight();
        return new int[]{View.resolveSize(width, widthMeasureSpec),
                View.resolveSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec)};
    }

    @Override
    public ModularLayoutParams getLayoutParams(int position) {
        return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public void invalidate() {
        mItems = null;
    }
}
