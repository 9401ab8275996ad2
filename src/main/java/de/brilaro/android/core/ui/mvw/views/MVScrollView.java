package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import de.brilaro.android.core.ui.physics.Dynamics;
import de.brilaro.android.core.ui.physics.SimpleDynamics;

/**
 * Scroll container of the modular views: it holds one child, larger than itself along its scroll
 * axis, and scrolls it by touch, with a fling that a {@link Dynamics} slows down and springs
 * back into the limits.
 * <p>
 * Positions are the negated scroll offset along the axis (see {@link Dynamics}); they run from
 * {@link #getMinScrollPosition(View)} (the end of the content) to
 * {@link #getMaxScrollPosition(View)} (its start). When a drag or fling has come to rest,
 * {@link #TD_onIdle()} is called.
 */
public class MVScrollView extends ViewGroup {

    private final boolean mVertical;
    private Dynamics mDynamics;
    private VelocityTracker mVelocityTracker;
    private float mLastTouch;
    private float mTouchStart;
    private boolean mDragging;
    private boolean mAnimating;
    private boolean mNotifyIdle;
    private int mTouchSlop;
    private float mDensity;

    private final Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    /**
     * A horizontally scrolling view.
     */
    public MVScrollView(Context context) {
        this(context, false);
        init();
    }

    /**
     * @param vertical true for a view that scrolls vertically, false for horizontally
     */
    protected MVScrollView(Context context, boolean vertical) {
        super(context);
        mVertical = vertical;
    }

    /**
     * Sets the view up for scrolling; subclasses call it in their constructor, once their own
     * fields that {@link #createDynamics()} may use are set.
     */
    protected void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        mDynamics = createDynamics();
        setClickable(true);
    }

    /**
     * @return the physics of a fling; by default a moderate friction
     */
    protected Dynamics createDynamics() {
        return new SimpleDynamics(getContext(), 3);
    }

    /**
     * @return the lowest position: the content's end at the view's end
     */
    protected int getMinScrollPosition(View child) {
        if (mVertical) {
            return Math.min(0, getHeight() - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight());
        }
        return Math.min(0, getWidth() - getPaddingLeft() - getPaddingRight() - child.getMeasuredWidth());
    }

    /**
     * @return the highest position: the content's start at the view's start
     */
    protected int getMaxScrollPosition(View child) {
        return 0;
    }

    /**
     * Called when a drag, fling or snap has come to rest. Brings a position outside the limits
     * back into them.
     */
    public void TD_onIdle() {
        final View child = getContent();
        if (child == null) {
            return;
        }
        final int position = getPosition();
        final int bounded = Math.max(getMinScrollPosition(child), Math.min(getMaxScrollPosition(child), position));
        if (bounded != position) {
            setPosition(bounded);
        }
    }

    /**
     * Moves smoothly to the given position (negated scroll offsets), kept inside the limits; only
     * the coordinate of the scroll axis counts. {@link #TD_onIdle()} follows when it arrives.
     */
    protected void snapTo(int x, int y) {
        snapTo(x, y, true);
    }

    /**
     * Moves smoothly to the given position (negated scroll offsets), kept inside the limits; only
     * the coordinate of the scroll axis counts. Being there already, nothing happens.
     *
     * @param notifyIdle true to call {@link #TD_onIdle()} when the movement has come to rest
     */
    protected void snapTo(int x, int y, boolean notifyIdle) {
        final View child = getContent();
        if (child == null || mDynamics == null) {
            return;
        }
        final int target = Math.max(getMinScrollPosition(child), Math.min(getMaxScrollPosition(child), mVertical ? y : x));
        if (target == getPosition() && !mAnimating) {
            return;
        }
        final long now = AnimationUtils.currentAnimationTimeMillis();
        updateLimits(child);
        mDynamics.setState(getPosition(), 0, now);
        mDynamics.setTarget(target, now);
        mNotifyIdle = notifyIdle;
        startAnimation();
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int getPosition() {
        return mVertical ? -getScrollY() : -getScrollX();
    }

    private void setPosition(int position) {
        if (mVertical) {
            scrollTo(getScrollX(), -position);
        } else {
            scrollTo(-position, getScrollY());
        }
    }

    private void updateLimits(View child) {
        mDynamics.setMinPosition(getMinScrollPosition(child));
        mDynamics.setMaxPosition(getMaxScrollPosition(child));
    }

    private void startAnimation() {
        if (!mAnimating) {
            mAnimating = true;
            postOnAnimation(mAnimation);
        }
    }

    private void stopAnimation() {
        mAnimating = false;
        removeCallbacks(mAnimation);
    }

    private void step() {
        if (!mAnimating) {
            return;
        }
        mDynamics.update(AnimationUtils.currentAnimationTimeMillis());
        setPosition(Math.round(mDynamics.getPosition()));
        if (mDynamics.isAtRest(15f * mDensity, 1f)) {
            mAnimating = false;
            if (mNotifyIdle) {
                TD_onIdle();
            }
        } else {
            postOnAnimation(mAnimation);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        final int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        final View child = getContent();
        if (child != null) {
            // The content is as long as it wants along the axis and fills the view across it.
            if (mVertical) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View child = getContent();
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A move beyond the touch slop along the axis becomes a drag of the content, even when
        // it started on a child.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStart = mLastTouch = axis(ev);
                // A touch while the content still moves is taken here, so onTouchEvent stops it.
                mDragging = mAnimating;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(axis(ev) - mTouchStart) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final View child = getContent();
        if (child == null || mDynamics == null) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final long now = event.getEventTime();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mTouchStart = mLastTouch = axis(event);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float touch = axis(event);
                if (!mDragging && Math.abs(touch - mTouchStart) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    int position = getPosition() + Math.round(touch - mLastTouch);
                    // Beyond the limits the content follows the finger at half the speed.
                    final int min = getMinScrollPosition(child);
                    final int max = getMaxScrollPosition(child);
                    if (position > max || position < min) {
                        position = getPosition() + Math.round((touch - mLastTouch) / 2);
                    }
                    setPosition(position);
                }
                mLastTouch = touch;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocity = mDragging
                        ? (mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity())
                        : 0;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                updateLimits(child);
                mDynamics.setState(getPosition(), velocity, now);
                mNotifyIdle = true;
                mDynamics.update(now);
                startAnimation();
                break;
            }
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    private float axis(MotionEvent ev) {
        return mVertical ? ev.getY() : ev.getX();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
