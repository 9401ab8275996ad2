package de.brilaro.cewe.applib.core.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Watches whether a view can be seen on the screen: while the view is attached, it checks every
 * few milliseconds (as long as {@link #runVisibilityCheck()} says so) and reports each change to
 * {@link #onVisibilityChanged(boolean)}. The host view forwards its attach and detach calls.
 */
public class VisibilityChecker {

    private static final int DEFAULT_UPDATE_DELAY = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WeakReference<View> mHost;
    private final int mUpdateDelay;
    private final Rect mRect = new Rect();
    private final Runnable mCheck = this::check;

    private boolean mAttached;
    private boolean mTemporaryDetached;
    private boolean mVisible;

    public VisibilityChecker(View host) {
        this(DEFAULT_UPDATE_DELAY, host);
    }

    public VisibilityChecker(int updateDelay, View host) {
        mUpdateDelay = updateDelay;
        mHost = new WeakReference<>(host);
    }

    /** @return the watched view, or null when it is gone */
    protected View getHost() {
        return mHost.get();
    }

    /** @return whether the view was visible at the last check */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * @return whether the checks are to go on; by default always
     */
    protected boolean runVisibilityCheck() {
        return true;
    }

    /**
     * Told on the main thread when the view becomes visible or invisible.
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    public void onAttachedToWindow() {
        mAttached = true;
        schedule(0);
    }

    public void onDetachedFromWindow() {
        mAttached = false;
        mHandler.removeCallbacks(mCheck);
        setVisible(false);
    }

    public void onStartTemporaryDetach() {
        mTemporaryDetached = true;
        mHandler.removeCallbacks(mCheck);
    }

    public void onFinishTemporaryDetach() {
        mTemporaryDetached = false;
        schedule(0);
    }

    /**
     * Sets the visibility at once, without a check.
     */
    public void forceUpdateVisibility(boolean visible) {
        setVisible(visible);
    }

    private void schedule(long delay) {
        mHandler.removeCallbacks(mCheck);
        if (mAttached && !mTemporaryDetached) {
            mHandler.postDelayed(mCheck, delay);
        }
    }

    private void check() {
        final View host = getHost();
        if (host == null || !mAttached || mTemporaryDetached || !runVisibilityCheck()) {
            return;
        }
        setVisible(host.isShown() && host.getGlobalVisibleRect(mRect) && !mRect.isEmpty());
        schedule(mUpdateDelay);
    }

    private void setVisible(boolean visible) {
        if (visible != mVisible) {
            mVisible = visible;
            onVisibilityChanged(visible);
        }
    }
}
