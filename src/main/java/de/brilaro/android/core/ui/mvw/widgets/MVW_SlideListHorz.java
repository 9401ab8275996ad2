package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.modlay.MLListHorz;
import de.brilaro.android.core.ui.mvw.modlay.MLListLayoutParams;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHDoubleClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.modstate.MCSHSelected;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVBasic;
import de.brilaro.android.core.ui.mvw.views.MVScrollView;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.android.core.ui.physics.Dynamics;
import de.brilaro.android.core.ui.physics.SimpleDynamics;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

/**
 * Modular view widget: horizontal list that snaps the item closest to the center.
 */
public class MVW_SlideListHorz
        extends MVScrollView
        implements MVW_BasicScrollList {

    public enum LayoutParams {
        WRAP_CONTENT,
        MACH_PARENT
    }

    public interface SlideListHorzListener {

        /**
         * oldPosition is null on the first change; fromUser is true only after a touch down, false
         * after selectChild(int, boolean).
         */
        public void onItemChanged(Integer oldPosition, int newPosition, boolean fromUser);

        public void onItemClicked(View viewClicked, int index);

    }

    private Integer mPositionCurrent;
    private Integer mPositionLast;

    private Integer mPositionWanted;
    private Boolean mSmoothWandetd;

    private SimpleDynamics mDynamics;
    private boolean mFromUser = false;
    private List<SlideListHorzListener> mListeners = new ArrayList<SlideListHorzListener>();
    private MGestureEventHandler mGestureEventHandler;
    private boolean mScrollingEnabled = true;
    private LayoutParams mLayoutParams = LayoutParams.MACH_PARENT;
    protected List<ScrollChangedListener> mOnScrollChangedListeners = new ArrayList<ScrollChangedListener>();
    private MVBasic mMVG;
    private MCSHSelected mSelectedHandler;

    public ModularViewGroup getModview() {
        return mMVG;
    }

    public Drawable getFixedBackground() {
        return null;
    }

    public int getGravity() {
        return 0;
    }

    public View getThis() {
        return this;
    }

    public MVW_SlideListHorz(Context context) {
        super(context, false);

        // Set before init, which runs next.
        setLayoutMode(LAYOUT_MODE_OPTICAL_BOUNDS);

        super.init();

        // Needed so onDraw runs and the fixed background is painted.
        setWillNotDraw(false);

        mMVG = new MVBasic(context) {
            private MLListHorz mLayout;

            @Override
            protected ModularLayout<ModularLayoutParams> createLayoutStart() {
                mLayout = new MLListHorz(this) {
                    @Override
                    protected int getWidthMeasureSpec(MLListLayoutParams params, int listWidth) {
                        // MACH_PARENT forces every child to the full list width; WRAP_CONTENT only
                        // caps it.
                        if (MVW_SlideListHorz.this.mLayoutParams == MVW_SlideListHorz.LayoutParams.MACH_PARENT)
                            return MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY);
                        else return MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.AT_MOST);
                    }
                };
                return mLayout;
            }

            @Override
            public void setPaddingBetweenChildren(int paddingPix) {
                //	margin around data view
                mLayout.setPadding(paddingPix, 0, paddingPix, 0);

                //	margin between elements in data view
                mLayout.setPaddingInner(paddingPix);
            }

            @Override
            public int getPaddingBetweenChildren() {
                return mLayout.getPaddingInner();
            }

        };

        addView(mMVG.getViewGroup());

        mMVG.setGravity(Gravity.CENTER);

        mMVG.setPaddingBetweenChildren(UIProperties.dipToPix(10));

        MCSHPressed pressedHandler = new MCSHPressed(mMVG);
        // The pressed handler comes first because the clicked and selected handlers are built on
        // it.
        mMVG.addChildrenStateHandler(pressedHandler);

        mGestureEventHandler = new MGestureEventHandler(context);
        mGestureEventHandler.registerGestureListener(pressedHandler);

        MCSHClicked clickedHandler = new MCSHClicked(mMVG, pressedHandler);
        mMVG.addChildrenStateHandler(clickedHandler);
        mGestureEventHandler.registerGestureListener(clickedHandler);
        // Listeners are told of the click before the clicked child is centered.
        clickedHandler.registerListner((clickedView, position) -> {
            dispatchOnItemClicked(clickedView, position);
            selectChild(clickedView);
        });

        mSelectedHandler = new MCSHSelected(mMVG, pressedHandler);
        mMVG.addChildrenStateHandler(mSelectedHandler);
        // The view is not measured yet, so this only records position 0 for the first layout.
        selectChild(0, false);
    }

    public void setChildrenPressable(boolean childrenPressable) {
        throw new NotYetImplementedException();
    }

    public MCSHPressed getPressedHandler() {
        throw new NotYetImplementedException();
    }

    public MCSHClicked getClickedHandler() {
        throw new NotYetImplementedException();
    }

    public void setChildrenClickable(boolean childrenClickable) {
        throw new NotYetImplementedException();
    }

    @Override
    public void setChildrenDoubleClickable(boolean doubleClickable) {
        throw new NotYetImplementedException();
    }

    @Override
    public void setChildrenLongPressable(boolean longPressable) {
        throw new NotYetImplementedException();
    }

    public MCSHDoubleClicked getDoubleClickedHandler() {
        throw new NotYetImplementedException();
    }

    public MCSHLongPressed getLongPressedHandler() {
        throw new NotYetImplementedException();
    }

    public void setChildrenSelectable(boolean childrenSelectable) {
        throw new NotYetImplementedException();
    }

    public void setChildrenMultiSelectable(boolean childrenMultiSelectable) {
        throw new NotYetImplementedException();
    }

    public void setLayoutParamsChildren(LayoutParams p) {
        // Does not relayout; it takes effect on the next measure.
        this.mLayoutParams = p;
    }

    public void setPaddingBetweenChildreen(int pixels) {
        throw new NotYetImplementedException();
    }

    public int getPaddingBetweenChildren() {
        throw new NotYetImplementedException();
    }

    public View getPressedView() {
        throw new NotYetImplementedException();
    }

    public View getSelectedView() {
        return null;
    }

    public View getLastPressedView() {
        throw new NotYetImplementedException();
    }

    public Integer getSelectedItemPosition() {
        return mPositionCurrent;
    }

    public Integer getPressedItemPosition() {
        throw new NotYetImplementedException();
    }

    public MCSHSelected getSelectedHandler() {
        return null;
    }

    public MCSHMultiSelected getMultiSelectedHandler() {
        return null;
    }

    public void scrollToEndNextOnLayout() {
        throw new NotYetImplementedException();
    }

    public void setFixedBackground(Drawable fixedBackground) {
        // No invalidate here; the drawable appears on the next draw.
        setWillNotDraw(false);

        this.mFixedBackground = fixedBackground;
    }

    public void setOnNewAdapterListener(MVBasic.OnNewAdapterListener l) {
        throw new NotYetImplementedException();
    }

    public void setInterceptForwardTouchEvents(boolean interceptForwardTouchEvents) {
    }

    public void forceScrollToItemByPosition(int position) {
        throw new NotYetImplementedException();
    }

    private Drawable mFixedBackground;

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFixedBackground != null) {
            int w = getMeasuredWidth();

            int scrollX = getScrollX();
            // Requires a drawable with a nonzero intrinsic width, since the modulo divides by it.
            // With scrollX 250 and intrinsic width 100, x is 50: bounds run 50..w+50 and the
            // translation of 200 moves them to 250..w+250, exactly the visible window.
            int x = scrollX % mFixedBackground.getIntrinsicWidth();
            mFixedBackground.setBounds(x, 0, w + x, getMeasuredHeight());

            canvas.save();
            canvas.translate(scrollX - x, 0);
            mFixedBackground.draw(canvas);
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        mMVG.setViewRect(scrollX, scrollY, scrollX + w, scrollY + h, 1);

        // Invalidates only on a real resize; the first sizing from 0 only sets the view rect.
        if (oldw > 0 && oldh > 0) {
            mMVG.notifyDatasetInvalidated();
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The inner view group receives the same params before this view does.
        mMVG.setLayoutParams(layoutParams);

        super.setLayoutParams(layoutParams);
    }

    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        // The view rect follows only real movement, but position tracking and listeners run on
        // every call.
        if (x != oldx || y != oldy) {
            mMVG.setViewRect(x, y, x + getWidth(), y + getHeight(), 1);
        }

        updatePosition();

        for (ScrollChangedListener onScrollChangedListener : mOnScrollChangedListeners) {
            onScrollChangedListener.onScrollChanged(x, y, oldx, oldy);
        }
    }

    public Adapter getAdapter() {
        return mMVG.getAdapter();
    }

    public void setAdapter(Adapter adapter) {
        mMVG.setAdapter(adapter);
    }

    public void setGravity(int gravity) {
        mMVG.setGravity(gravity);
    }

    public void setPaddingLayout(int l, int t, int r, int b) {
        mMVG.setPadding(l, t, r, b);
    }

    public int getPaddingLayoutLeft() {
        return getModview().getViewGroup().getPaddingLeft();
    }

    public int getPaddingLayoutTop() {
        return getModview().getViewGroup().getPaddingTop();
    }

    public int getPaddingLayoutRight() {
        return getModview().getViewGroup().getPaddingRight();
    }

    public int getPaddingLayoutBottom() {
        return getModview().getViewGroup().getPaddingBottom();
    }

    private View getChildClosestToCenter() {
        int xScroll = getScrollX();
        int count = mMVG.getChildCount();
        int width = getWidth();
        int center = width / 2;

        int distMin = Integer.MAX_VALUE;
        View child = null;
        for (int i = 0; i < count; i++) {
            View candidate = mMVG.getChildAt(i);
            // Distance from the child's center to the view's center in screen space. With width
            // 400, scrollX 300, left 450 and width 100: 450 + 50 - 300 - 200 = 0. Ties keep the
            // earlier child; no children returns null.
            int dist = Math.abs(candidate.getLeft() + candidate.getWidth() / 2 - xScroll - center);
            if (dist < distMin) {
                child = candidate;
                distMin = dist;
            }
        }

        return child;
    }

    private int getPositionOfChildClosestToCenter() {
        int xScroll = getScrollX();
        int count = mMVG.getChildCount();
        int width = getWidth();
        int center = width / 2;

        int distMin = Integer.MAX_VALUE;
        int pos = 0;
        for (int i = 0; i < count; i++) {
            View candidate = mMVG.getChildAt(i);
            int dist = Math.abs(candidate.getLeft() + candidate.getWidth() / 2 - xScroll - center);
            if (dist < distMin) {
                pos = i;
                distMin = dist;
            }
        }

        // Returns an index among the current child views, 0 when there are none.
        return pos;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no items, super.onLayout is skipped as well, not just the re-centering.
        if (mMVG.getItemCount() < 1) {
            return;
        }
        super.onLayout(changed, l, t, r, b);

        if (mPositionWanted != null) {
            if (mMVG.getItemCount() > 0) {
                // The wanted position is cleared only by a touch down, so every layout re-centers
                // it. A failed attempt requests another layout pass to retry.
                if (!selectChild(mPositionWanted, mSmoothWandetd)) {
                    requestLayout();
                }
            }
        }

    }

    private Optional<Integer> getLeftOfChildByPosition(int position) {
        int left = 0;

        View child = mMVG.findViewById(position);
        if (child == null) {
            // child is offscreen: ask the layout for its geometry
            MLListHorz layout = (MLListHorz) mMVG.getLayoutCurrent();
            Optional<Integer> aLeft = layout.getSpecificItemLeft(position);
            if (!aLeft.isPresent()) {
                return Optional.none();
            }
            Optional<Integer> aWidth = layout.getSpecificItemWidth(position);
            if (!aWidth.isPresent()) {
                return Optional.none();
            }

            int parentWidth = getMeasuredWidth();
            // Gives the scrollX that centers the item. With left 1000, width 200 and parent 400:
            // 1000 - 200 + 100 = 900. Looks the view up by the position used as its id; returns
            // none when the layout cannot tell its geometry.
            left = aLeft.get() - parentWidth / 2;
            left += aWidth.get() / 2;
        } else {
            left = child.getLeft() - getMeasuredWidth() / 2 + child.getMeasuredWidth() / 2;
        }


        return Optional.some(left);
    }

    @Override
    protected int getMinScrollPosition(View child) {
        Adapter adapter = getAdapter();
        int count = adapter.getCount();
        if (count < 1) {
            return 0;
        }
        int scroll = Integer.MAX_VALUE;
        View lastChild = mMVG.findViewById(count - 1);
        int width = 0;
        if (lastChild != null) {
            width = lastChild.getMeasuredWidth();
        } else {
            MLListHorz layout = (MLListHorz) mMVG.getLayoutCurrent();
            Optional<Integer> aWidth = layout.getSpecificItemWidth(count - 1);
            if (aWidth.isPresent()) {
                width = aWidth.get();
            } else {
                return 0;
            }
        }
        int paddingRight = mMVG.getLayoutCurrent().getPaddingRight();

        // Limit in the negated-scroll space used by snapTo, letting the last item reach the
        // center. With width 400, content 2000, last item 200 and right padding 10: 200 - 2000 +
        // 100 + 10 = -1690. Returns 0 when the adapter is empty or the last item's width is
        // unknown.
        scroll = getMeasuredWidth() / 2 - child.getMeasuredWidth() + width / 2 + paddingRight;

        return scroll;
    }

    @Override
    protected int getMaxScrollPosition(View child) {
        int scroll = 0;
        View firstChild = mMVG.findViewById(0);
        if (firstChild != null) {
            scroll = firstChild.getMeasuredWidth();
        } else {
            MLListHorz layout = (MLListHorz) mMVG.getLayoutCurrent();
            Optional<Integer> aWidth = layout.getSpecificItemWidth(0);
            if (aWidth.isPresent()) {
                scroll = aWidth.get();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        int paddingLeft = mMVG.getLayoutCurrent().getPaddingLeft();

        // Lets the first item reach the center. With width 400, first item 100 and left padding
        // 10: 200 - 50 - 10 = 140. An unknown width returns Integer.MAX_VALUE, which leaves this
        // side unbounded.
        scroll = getMeasuredWidth() / 2 - scroll / 2 - paddingLeft;
        return scroll;
    }

    private void updatePosition() {
        View closest = getChildClosestToCenter();
        if (closest == null) {
            return;
        }
        mPositionCurrent = mMVG.getViewPositionByItemId(closest.getId());

        // Null-aware comparison, so the first resolved position also notifies, with a null old
        // position.
        if (mPositionCurrent != null && !mPositionCurrent.equals(mPositionLast)) {
            dispatchOnItemChanged(mPositionLast, mPositionCurrent, mFromUser);

            mSelectedHandler.selectByItemPosition(mPositionCurrent);
            // Updated after dispatch so listeners still receive the previous position.
            mPositionLast = mPositionCurrent;
        }
    }

    private void dispatchOnItemChanged(Integer oldPosition, int newPosition, boolean fromUser) {
        for (SlideListHorzListener l : mListeners) {
            l.onItemChanged(oldPosition, newPosition, fromUser);
        }
    }

    private void dispatchOnItemClicked(View viewClicked, int index) {
        for (SlideListHorzListener l : mListeners) {
            l.onItemClicked(viewClicked, index);
        }
    }

    private void selectChild(View child) {
        // Negated scroll that centers the child, matching the sign convention of snapTo.
        int xWanted = -child.getLeft() - child.getWidth() / 2 + getMeasuredWidth() / 2;

        snapTo(xWanted, 0);

    }

    /**
     * @param position item position to center
     * @param animated true to snap smoothly, false to jump
     *
     * @return false when the view is not measured yet or the position could not be resolved, true otherwise
     */
    public boolean selectChild(int position, boolean animated) {
        if (position < 0) {
            return false;
        }
        // Recorded before the measured check so that onLayout can retry once the view has a size.
        mPositionWanted = position;
        mFromUser = false;
        mSmoothWandetd = animated;

        // A height under 5 pixels counts as not measured yet.
        if (getMeasuredHeight() < 5) {
            return false;
        }
        try {
            Optional<Integer> wantedLeft = getLeftOfChildByPosition(position);

            if (wantedLeft.isPresent()) {
                if (animated) {
                    // snapTo works on the negated scroll offset, while scrollTo takes it directly.
                    snapTo(-wantedLeft.get(), 0, false);
                } else {
                    scrollTo(wantedLeft.get(), 0);
                }
            } else {
                return false;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
        // Only fills the first current position; later changes come from onScrollChanged.
        if (mPositionCurrent == null) {
            updatePosition();
        }

        return true;
    }

    @Override
    public void TD_onIdle() {
        super.TD_onIdle();

        View child = getChildClosestToCenter();

        if (child == null) {
            return;
        }

        // When scrolling settles, the child nearest the center is snapped into the middle.
        selectChild(child);

    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mPositionCurrent == null) {
            return;
        }

        // Re-centers the current item without animation after a configuration change.
        selectChild(mPositionCurrent, false);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps parents from taking over the gesture, on every event.
        requestDisallowInterceptTouchEvent(true);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch down marks changes as user driven and drops any pending programmatic target.
            mFromUser = true;
            mPositionWanted = null;
        }

        boolean handled = false;

        handled |= mGestureEventHandler.onTouchEvent(event);

        // Non-short-circuit OR, so super.onTouchEvent always runs after the gesture handler.
        return super.onTouchEvent(event) | handled;
    }

    @Override
    protected Dynamics createDynamics() {
        return mDynamics = new SimpleDynamics(getContext(), 5);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!mScrollingEnabled) {
            // Only moves are dropped, so down and up still reach the children and taps keep
            // working.
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.mScrollingEnabled = enabled;
    }

}
