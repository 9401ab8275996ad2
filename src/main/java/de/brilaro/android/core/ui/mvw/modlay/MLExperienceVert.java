package de.brilaro.android.core.ui.mvw.modlay;

import android.view.View;
import android.view.View.MeasureSpec;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout of photos in rows that keep their aspect ratios: items are put side by side until a row
 * is as wide as the view at the target row height, then the row is scaled to the full width.
 * An item that measures no size counts as square. The last row keeps the target height.
 */
public class MLExperienceVert extends ModularLayout<ModularLayoutParams> {

    /**
     * The target row height is the available width divided by this, so about this many square
     * photos fit in a row.
     */
    private static final float ITEMS_PER_ROW = 3f;

    private List<ModularLayoutParams> mItems;
    private float[] mAspectRatios;
    private int mMeasuredWidth = -1;

    public MLExperienceVert(ModularViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        final ModularViewGroup vg = mViewGroup;
        final int count = vg.getItemCount();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int available = Math.max(1, width - vg.getPaddingLeft() - vg.getPaddingRight() - getPaddingLeft() - getPaddingRight());
        final int targetHeight = Math.max(1, Math.round(available / ITEMS_PER_ROW));
        if (mAspectRatios == null || mAspectRatios.length != count || mMeasuredWidth != width) {
            mAspectRatios = new float[count];
            final int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int position = 0; position < count; position++) {
                final int[] size = measureItem(position, unspecified, unspecified);
                mAspectRatios[position] = size[0] > 0 && size[1] > 0 ? size[0] / (float) size[1] : 1f;
            }
            mMeasuredWidth = width;
        }

        final List<ModularLayoutParams> items = new ArrayList<>(count);
        final int left = vg.getPaddingLeft() + getPaddingLeft();
        int top = vg.getPaddingTop() + getPaddingTop();
        int rowStart = 0;
        float rowAspect = 0;
        for (int position = 0; position < count; position++) {
            rowAspect += mAspectRatios[position];
            final int inner = getPaddingInner() * (position - rowStart);
            final boolean rowFull = rowAspect * targetHeight + inner >= available;
            if (rowFull || position == count - 1) {
                final int rowHeight = rowFull
                        ? Math.max(1, Math.round((available - inner) / rowAspect))
                        : targetHeight;
                int x = left;
                for (int i = rowStart; i <= position; i++) {
                    final ModularLayoutParams params = new ModularLayoutParams(i);
                    params.left = x;
                    params.top = top;
                    params.height = rowHeight;
                    // the last item of a full row takes what rounding left over
                    params.width = rowFull && i == position
                            ? left + available - x
                            : Math.round(mAspectRatios[i] * rowHeight);
                    x += params.width + getPaddingInner();
                    items.add(params);
                }
                top += rowHeight + getPaddingInner();
                rowStart = position + 1;
                rowAspect = 0;
            }
        }
        if (count > 0) {
            top -= getPaddingInner();
        }
        mItems = items;
        final int height = top + getPaddingBottom() + vg.getPaddingBottom();
        return new int[]{View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec)};
    }

    @Override
    public ModularLayoutParams getLayoutParams(int position) {
        return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public void invalidate() {
        mItems = null;
        mAspectRatios = null;
    }
}
