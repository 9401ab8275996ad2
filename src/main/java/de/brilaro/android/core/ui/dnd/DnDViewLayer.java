/*
 * Holds a screen's views and draws the running drag's shadow above all of them, centred on the
 * last position its DnDContext gave. DnDContext binds itself here in its constructor and drives
 * the shadow through showShadow, moveShadow and hideShadow. While that context reports a drag, the
 * layer takes every touch and turns move, up and cancel into onMove, onDrop and cancel.
 */
package de.brilaro.android.core.ui.dnd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layer of a screen that drags run in: it holds the screen's bars, draws the shadow of the
 * running drag over them under the finger and, while a drag runs, takes the touches and hands
 * them to its {@link DnDContext}.
 */
public class DnDViewLayer extends FrameLayout {

    private DnDContext mDnDContext;
    private Drawable mShadow;
    private float mShadowX;
    private float mShadowY;

    public DnDViewLayer(Context context) {
        this(context, null);
    }

    public DnDViewLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    void setDnDContext(DnDContext context) {
        mDnDContext = context;
    }

    public DnDContext getDnDContext() {
        return mDnDContext;
    }

    void showShadow(Drawable shadow, float x, float y) {
        mShadow = shadow;
        moveShadow(x, y);
    }

    void moveShadow(float x, float y) {
        mShadowX = x;
        mShadowY = y;
        invalidate();
    }

    void hideShadow() {
        mShadow = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final Drawable shadow = mShadow;
        if (shadow != null) {
            // Uses the intrinsic size if positive, else the current bounds. A 40 by 40 shadow at
            // (100, 200) gets left 80 and top 180.
            final int w = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : shadow.getBounds().width();
            final int h = shadow.getIntrinsicHeight() > 0 ? shadow.getIntrinsicHeight() : shadow.getBounds().height();
            final int left = Math.round(mShadowX - w / 2f);
            final int top = Math.round(mShadowY - h / 2f);
            shadow.setBounds(left, top, left + w, top + h);
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag, touches are taken from the child views so they do not act on the finger
        // that drags.
        return mDnDContext != null && mDnDContext.isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDnDContext == null || !mDnDContext.isDragging()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDnDContext.onMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mDnDContext.onDrop(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mDnDContext.cancel();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming here; down and other actions are
        // consumed with no effect.
        return true;
    }
}
