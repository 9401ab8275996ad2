package de.brilaro.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.fragment.ActivityLaunchFailedException;

/**
 * Small helpers around Android contexts.
 */
public final class UtilsAndroid {

    private UtilsAndroid() {
    }

    /**
     * Unwraps context wrappers until the activity is found.
     *
     * @throws IllegalArgumentException if the context belongs to no activity
     */
    public static Activity contextToActivity(Context context) {
        Context ctx = context;
        while (ctx != null) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            if (!(ctx instanceof ContextWrapper)) {
                break;
            }
            final Context base = ((ContextWrapper) ctx).getBaseContext();
            if (base == ctx) {
                break;
            }
            ctx = base;
        }
        throw new IllegalArgumentException("context has no activity: " + context);
    }

    /**
     * Hides the soft keyboard of the window with the given token.
     *
     * @return true when a keyboard was shown and is hidden now
     */
    public static boolean closeKeyboard(Context context, IBinder windowToken) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || windowToken == null) {
            return false;
        }
        return imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * @return true when the active network is a cellular one
     */
    public static boolean isConnectedMobile(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        final NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Starts the activity for a result and waits for it. Must not be called on the main thread.
     *
     * @return the data the activity returned with RESULT_OK
     * @throws ActivityLaunchFailedException if it returned another result or could not be started
     * @throws InterruptedException          if the waiting thread is interrupted
     */
    public static Intent waitForActivity(Context context, Intent intent, int requestCode) throws InterruptedException, ActivityLaunchFailedException {
        if (main.isMain()) {
            throw new IllegalStateException("waitForActivity blocks and must not run on the main thread");
        }
        final FragmentActivity activity = (FragmentActivity) contextToActivity(context);
        final ResultFragment fragment = new ResultFragment();
        fragment.mIntent = intent;
        fragment.mRequestCode = requestCode;
        // kept when the activity is recreated, so that the result reaches this instance and its latch
        fragment.setRetainInstance(true);
        main.ran(() -> activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, ResultFragment.class.getName() + requestCode).commitNow());
        try {
            fragment.mDone.await();
        } finally {
            main.runLater(() -> {
                if (!activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved()) {
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            });
        }
        if (fragment.mFailure.get() != null) {
            throw new ActivityLaunchFailedException(fragment.mFailure.get());
        }
        if (fragment.mResultCode != Activity.RESULT_OK) {
            throw new ActivityLaunchFailedException(fragment.mResultCode, fragment.mData);
        }
        return fragment.mData;
    }

    /**
     * The headless fragment that starts the activity and receives its result.
     */
    @SuppressWarnings("deprecation")
    public static class ResultFragment extends Fragment {
        Intent mIntent;
        int mRequestCode;
        int mResultCode = Activity.RESULT_CANCELED;
        Intent mData;
        final AtomicReference<Throwable> mFailure = new AtomicReference<>();
        final CountDownLatch mDone = new CountDownLatch(1);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mIntent == null) {
                // recreated by the system without a waiting caller
                return;
            }
            try {
                startActivityForResult(mIntent, mRequestCode);
            } catch (RuntimeException e) {
                mFailure.set(e);
                mDone.countDown();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == mRequestCode) {
                mResultCode = resultCode;
                mData = data;
                mDone.countDown();
            }
        }
    }
}
