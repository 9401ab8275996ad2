package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.modstate.ModularChildrenStateHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * View group of the modular views: it shows the items of an adapter where its
 * {@link ModularLayout} places them, and makes views only for the items in its view rect, the
 * part of it that the scroll view around shows (see {@link #setViewRect}). Item views that leave
 * the view rect are kept for reuse by the adapter. The id of each item view is the position of
 * its item, so {@link #findViewById(int)} finds the view of a position while it is shown.
 * <p>
 * Children state handlers ({@link #addChildrenStateHandler}) keep states such as pressed or
 * selected on the item views, also on views made later.
 */
public abstract class ModularViewGroup extends ViewGroup {

    private Adapter mAdapter;
    private ModularLayout<ModularLayoutParams> mLayout;
    private final List<ModularChildrenStateHandler> mStateHandlers = new ArrayList<>();
    private final SparseArray<List<View>> mRecycled = new SparseArray<>();
    private final Rect mViewRect = new Rect();
    private boolean mViewRectSet;
    private float mViewRectFactor = 1;
    private int mGravity;
    private boolean mPopulating;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDatasetInvalidated();
        }

        @Override
        public void onInvalidated() {
            notifyDatasetInvalidated();
        }
    };

    public ModularViewGroup(Context context) {
        super(context);
    }

    /**
     * @return the layout that places the items at first
     */
    protected abstract ModularLayout<ModularLayoutParams> createLayoutStart();

    /**
     * @return the layout that places the items now
     */
    public ModularLayout<ModularLayoutParams> getLayoutCurrent() {
        if (mLayout == null) {
            mLayout = createLayoutStart();
        }
        return mLayout;
    }

    /**
     * @return this, as the view to add to a layout
     */
    public ViewGroup getViewGroup() {
        return this;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the items of the given adapter instead of those shown before.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        mRecycled.clear();
        notifyDatasetInvalidated();
    }

    /**
     * @return the number of items of the adapter, 0 without one
     */
    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * @return the position of the item whose view has the given id, null if there is no such
     *         item
     */
    public Integer getViewPositionByItemId(int id) {
        return id >= 0 && id < getItemCount() ? id : null;
    }

    /**
     * The items are placed anew and their views made again, e.g. after the adapter's data or the
     * size of the view changed.
     */
    public void notifyDatasetInvalidated() {
        getLayoutCurrent().invalidate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Sets the part of this view that is shown (in its own coordinates); only the items in it,
     * grown around its center by the given factor, get views.
     */
    public void setViewRect(int left, int top, int right, int bottom, float factor) {
        mViewRect.set(left, top, right, bottom);
        mViewRectFactor = factor;
        mViewRectSet = true;
        if (!isLayoutRequested()) {
            populate();
        }
    }

    /**
     * Sets how the items sit in the space that the layout gives them (see {@link android.view.Gravity}).
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
        notifyDatasetInvalidated();
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * Sets the space between two items, in pixels.
     */
    public void setPaddingBetweenChildren(int paddingPix) {
        getLayoutCurrent().setPaddingInner(paddingPix);
        notifyDatasetInvalidated();
    }

    public int getPaddingBetweenChildren() {
        return getLayoutCurrent().getPaddingInner();
    }

    /**
     * Adds a handler that keeps a state on the item views; it gets the views shown now and those
     * made later.
     */
    public void addChildrenStateHandler(ModularChildrenStateHandler handler) {
        mStateHandlers.add(handler);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            handler.onChildShown(child, ((ModularLayoutParams) child.getLayoutParams()).position);
        }
    }

    /**
     * Removes a handler; the states that it showed stay on the views until they are reused.
     */
    public void removeChildrenStateHandler(ModularChildrenStateHandler handler) {
        mStateHandlers.remove(handler);
    }

    /**
     * @return the item view under the given point on the screen, null if none
     */
    public View getChildAtRaw(float rawX, float rawY) {
        final int[] location = new int[2];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            child.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + child.getWidth()
                    && rawY >= location[1] && rawY < location[1] + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the position of the item of the given item view
     */
    public int getPositionOfChild(View child) {
        return ((ModularLayoutParams) child.getLayoutParams()).position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int[] size = getLayoutCurrent().measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        populate();
    }

    /**
     * Makes the views of the items in the view rect and lays them out; views of items outside it
     * are removed and kept for reuse.
     */
    private void populate() {
        if (mPopulating || mAdapter == null) {
            return;
        }
        mPopulating = true;
        try {
            final Rect rect = getEffectiveViewRect();
            final ModularLayout<ModularLayoutParams> layout = getLayoutCurrent();
            // views that left the rect
            for (int i = getChildCount() - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                final ModularLayoutParams params = (ModularLayoutParams) child.getLayoutParams();
                if (params.position >= getItemCount() || !params.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
                    removeViewInLayout(child);
                    recycle(child);
                }
            }
            // views of the items in the rect
            final int count = getItemCount();
            for (int position = 0; position < count; position++) {
                final ModularLayoutParams params = layout.getLayoutParams(position);
                if (params == null || !params.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
                    continue;
                }
                if (findViewById(position) != null) {
                    continue;
                }
                final int type = mAdapter.getItemViewType(position);
                final List<View> recycled = mRecycled.get(type);
                final View convertView = recycled == null || recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
                final View child = mAdapter.getView(position, convertView, this);
                child.setId(position);
                // its id is its position, which a view around may have too: it saves no state of its own there
                child.setSaveFromParentEnabled(false);
                addViewInLayout(child, -1, params, true);
                child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
                child.layout(params.left, params.top, params.left + params.width, params.top + params.height);
                for (ModularChildrenStateHandler handler : mStateHandlers) {
                    handler.onChildShown(child, position);
                }
            }
        } finally {
            mPopulating = false;
        }
        invalidate();
    }

    private Rect getEffectiveViewRect() {
        final Rect rect = new Rect();
        if (mViewRectSet) {
            rect.set(mViewRect);
        } else if (getParent() instanceof View) {
            final View parent = (View) getParent();
            rect.set(0, 0, parent.getWidth(), parent.getHeight());
        } else {
            rect.set(0, 0, getWidth(), getHeight());
        }
        if (mViewRectFactor != 1) {
            final int growX = Math.round(rect.width() * (mViewRectFactor - 1) / 2);
            final int growY = Math.round(rect.height() * (mViewRectFactor - 1) / 2);
            rect.inset(-growX, -growY);
        }
        return rect;
    }

    private void recycle(View child) {
        final ModularLayoutParams params = (ModularLayoutParams) child.getLayoutParams();
        if (mAdapter == null || params.position >= mAdapter.getCount()) {
            return;
        }
        final int type = mAdapter.getItemViewType(params.position);
        List<View> list = mRecycled.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mRecycled.put(type, list);
        }
        child.setPressed(false);
        child.setSelected(false);
        list.add(child);
    }
}
