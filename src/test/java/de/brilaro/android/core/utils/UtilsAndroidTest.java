/*
 * Checks that UtilsAndroid.waitForActivity, blocking on a background thread, still returns the
 * result Intent when the host FragmentActivity is recreated between the launch and the result. The
 * test thread drives the main looper until the launch appears. It then recreates the host and
 * dispatches the result through the new activity's ActivityResultRegistry, using the request code
 * it captured.
 */
package de.brilaro.android.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Waiting for a started activity's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsAndroidTest {

    /** The host activity is recreated (a rotation) while the started one is open: the result still reaches the waiting thread. */
    @Test
    public void theResultArrivesAfterTheHostIsRecreated() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The wait runs off the main thread because it blocks until a result comes. An exception
        // is stored in outcome instead of a result, so the final assertEquals then fails with the
        // exception as the actual value.
        Thread waiting = new Thread(() -> {
            try {
                outcome.set(UtilsAndroid.waitForActivity(host.get(), new Intent("pick"), 7));
            } catch (Exception e) {
                outcome.set(e);
            }
        });
        // A daemon thread, so a wait that never returns does not keep the JVM alive.
        waiting.setDaemon(true);
        waiting.start();
        ShadowActivity.IntentForResult started = null;
        // Polls up to 500 times, about 10 ms apart, idling the main looper each round so the
        // launch posted from the waiting thread can run. If no launch shows up, started stays null
        // and the dispatch below throws a NullPointerException.
        for (int i = 0; i < 500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(host.get()).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        host.recreate();
        Intent data = new Intent().putExtra("picked", "yes");
        // The recreated activity's registry gets the request code taken from the old activity, so
        // the result has to be matched across the recreation.
        host.get().getActivityResultRegistry().dispatchResult(started.requestCode, Activity.RESULT_OK, data);
        // Waits at most 5 s; the interrupt then ends a wait that is still blocked.
        waiting.join(5000);
        waiting.interrupt();
        assertEquals(data, outcome.get());
    }
}
