package de.brilaro.android.core.app2.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.brilaro.android.core.concurrent.main;

/**
 * Hands the life cycle events of an activity to registered callbacks. The activity
 * ({@link de.brilaro.android.core.app2.WDYActivity}) creates it, offers it as a service and calls
 * the dispatch methods; the services of the activity register to learn of the events.
 *
 * @param <A> the type of the activity
 */
public class ServiceActivityEvents<A extends Activity> {

    /**
     * Receives the events of an activity; every method does nothing unless overridden.
     */
    public abstract static class AbsActivityEventCallback<A extends Activity> {

        public void onActivityResume(A activity) {
        }

        public void onActivityPause(A activity) {
        }

        public void onActivityNewIntent(A activity, Intent intent) {
        }

        public void onActivityResult(A activity, int requestCode, int resultCode, Intent data) {
        }

        public void onRequestPermissionsResult(A activity, int requestCode, String[] permissions, int[] grantResults) {
        }

        public void onActivityConfigurationChanged(A activity, Configuration newConfig) {
        }

        public void onActivitySaveInstanceState(A activity, Bundle outState) {
        }

        /**
         * @return true when the callback has handled the back key, so the activity does not
         */
        public boolean onActivityBackPressed(A activity) {
            return false;
        }

        public void onActivityDestroy(A activity) {
        }
    }

    private final A mActivity;
    private final List<AbsActivityEventCallback<A>> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile boolean mResumed;
    private volatile boolean mDestroyed;

    public ServiceActivityEvents(A activity) {
        mActivity = activity;
    }

    public A getActivity() {
        return mActivity;
    }

    public boolean isResumed() {
        return mResumed;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void register(AbsActivityEventCallback<A> callback) {
        mCallbacks.add(callback);
    }

    public void unregister(AbsActivityEventCallback<A> callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Closes every activity of the app and ends its process.
     */
    public void endApplication() {
        main.run(() -> {
            mActivity.finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    // ---------------------------------------------------------------- called by the activity

    public void dispatchResume() {
        mResumed = true;
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivityResume(mActivity);
        }
    }

    public void dispatchPause() {
        mResumed = false;
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivityPause(mActivity);
        }
    }

    public void dispatchNewIntent(Intent intent) {
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivityNewIntent(mActivity, intent);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivityConfigurationChanged(mActivity, newConfig);
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivitySaveInstanceState(mActivity, outState);
        }
    }

    /**
     * Asks the callbacks, the latest registered first, to handle the back key.
     *
     * @return true when one of them did
     */
    public boolean dispatchBackPressed() {
        final Object[] callbacks = mCallbacks.toArray();
        for (int i = callbacks.length - 1; i >= 0; i--) {
            @SuppressWarnings("unchecked")
            final AbsActivityEventCallback<A> cb = (AbsActivityEventCallback<A>) callbacks[i];
            if (cb.onActivityBackPressed(mActivity)) {
                return true;
            }
        }
        return false;
    }

    public void dispatchDestroy() {
        mDestroyed = true;
        for (AbsActivityEventCallback<A> cb : mCallbacks) {
            cb.onActivityDestroy(mActivity);
        }
        mCallbacks.clear();
    }
}
