package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.modstate.ModularChildrenStateHandler;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVScrollView;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Base of the scroll list widgets: a {@link MVScrollView} around a modular view whose layout the
 * subclass gives. Items show as pressed while touched; clicking, selecting (one or several),
 * double clicking and long pressing of items are switched on by the setChildren... methods, and
 * their handlers tell the listeners registered on them.
 */
public abstract class MVW_AbsScrollList extends MVScrollView implements MVW_BasicScrollList {

    protected final MVBasic mMVG;
    private final MGestureEventHandler mGestureEventHandler;
    private final MCSHPressed mPressedHandler;
    private MCSHClicked mClickedHandler;
    private MCSHSelected mSelectedHandler;
    private MCSHMultiSelected mMultiSelectedHandler;
    private MCSHDoubleClicked mDoubleClickedHandler;
    private MCSHLongPressed mLongPressedHandler;

    /**
     * @param vertical true for a list that scrolls vertically
     */
    protected MVW_AbsScrollList(Context context, boolean vertical) {
        super(context, vertical);
        init();
        mMVG = new MVBasic(context) {
            @Override
            protected ModularLayout<ModularLayoutParams> createLayoutStart() {
                return createLayout(this);
            }
        };
        mGestureEventHandler = new MGestureEventHandler(context);
        mPressedHandler = new MCSHPressed(mMVG);
        enable(mPressedHandler, true);
    }

    /**
     * @return the layout of the items
     */
    protected abstract ModularLayout<ModularLayoutParams> createLayout(ModularViewGroup viewGroup);

    private void enable(ModularChildrenStateHandler handler, boolean enabled) {
        if (enabled) {
            mMVG.addChildrenStateHandler(handler);
            mGestureEventHandler.registerGestureListener(handler);
        } else {
            mMVG.removeChildrenStateHandler(handler);
            mGestureEventHandler.unregisterGestureListener(handler);
        }
    }

    @Override
    public View getThis() {
        return this;
    }

    @Override
    public Adapter getAdapter() {
        return mMVG.getAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mMVG.setAdapter(adapter);
    }

    public ModularViewGroup getModview() {
        return mMVG;
    }

    /**
     * Sets how the items sit in their space (see {@link android.view.Gravity}).
     */
    public void setGravity(int gravity) {
        mMVG.setGravity(gravity);
    }

    public void setPaddingBetweenChildreen(int pixels) {
        mMVG.setPaddingBetweenChildren(pixels);
    }

    public int getPaddingBetweenChildren() {
        return mMVG.getPaddingBetweenChildren();
    }

    /**
     * Sets the padding around all items, inside the scrolled content.
     */
    public void setPaddingLayout(int l, int t, int r, int b) {
        mMVG.setPadding(l, t, r, b);
        mMVG.notifyDatasetInvalidated();
    }

    public void setChildrenClickable(boolean clickable) {
        if (mClickedHandler == null) {
            mClickedHandler = new MCSHClicked(mMVG, mPressedHandler);
        }
        enable(mClickedHandler, clickable);
    }

    public void setChildrenSelectable(boolean selectable) {
        if (mSelectedHandler == null) {
            mSelectedHandler = new MCSHSelected(mMVG, mPressedHandler);
        }
        enable(mSelectedHandler, selectable);
    }

    public void setChildrenMultiSelectable(boolean multiSelectable) {
        if (mMultiSelectedHandler == null) {
            mMultiSelectedHandler = new MCSHMultiSelected(mMVG, mPressedHandler);
        }
        enable(mMultiSelectedHandler, multiSelectable);
    }

    @Override
    public void setChildrenDoubleClickable(boolean doubleClickable) {
        if (mDoubleClickedHandler == null) {
            mDoubleClickedHandler = new MCSHDoubleClicked(mMVG, mPressedHandler);
        }
        enable(mDoubleClickedHandler, doubleClickable);
    }

    @Override
    public void setChildrenLongPressable(boolean longPressable) {
        if (mLongPressedHandler == null) {
            mLongPressedHandler = new MCSHLongPressed(mMVG, mPressedHandler);
        }
        enable(mLongPressedHandler, longPressable);
    }

    public MCSHPressed getPressedHandler() {
        return mPressedHandler;
    }

    /**
     * @return the handler of clicks, null until clicking was switched on
     */
    public MCSHClicked getClickedHandler() {
        return mClickedHandler;
    }

    /**
     * @return the handler of the selection, null until selecting was switched on
     */
    public MCSHSelected getSelectedHandler() {
        return mSelectedHandler;
    }

    /**
     * @return the handler of the multiple selection, null until it was switched on
     */
    public MCSHMultiSelected getMultiSelectedHandler() {
        return mMultiSelectedHandler;
    }

    public MCSHDoubleClicked getDoubleClickedHandler() {
        return mDoubleClickedHandler;
    }

    public MCSHLongPressed getLongPressedHandler() {
        return mLongPressedHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean used = mGestureEventHandler.onTouchEvent(event);
        // both run, the gestures first
        return super.onTouchEvent(event) | used;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateViewRect();
        if (oldw > 0 && oldh > 0) {
            // this runs within a layout pass, which would lose the modular view's request for a
            // new one (it would be laid out unmeasured, with no items): it is asked for after it
            post(mMVG::notifyDatasetInvalidated);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        updateViewRect();
    }

    /**
     * Tells the modular view which of its part is shown: the scrolled window, in its own
     * coordinates (it may sit below a header in the scrolled content).
     */
    private void updateViewRect() {
        int offsetX = 0;
        int offsetY = 0;
        for (View v = mMVG; v != this && v.getParent() instanceof View && v.getParent() != this; v = (View) v.getParent()) {
            offsetX += v.getLeft();
            offsetY += v.getTop();
        }
        final int x = getScrollX() - offsetX;
        final int y = getScrollY() - offsetY;
        mMVG.setViewRect(x, y, x + getWidth(), y + getHeight(), 1);
    }
}
