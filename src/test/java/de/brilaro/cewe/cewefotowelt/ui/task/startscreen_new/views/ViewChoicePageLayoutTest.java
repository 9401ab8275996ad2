/*
 * Checks that a flung `ViewChoicePageLayout` settles on a snap position beyond where the finger
 * lifted. A plain Activity holds the page with a 20000 px tall child and snap lines at 0 and 4000.
 * A self-reposting frame callback draws the window every 16 ms, so animations that step during
 * drawing advance. A synthetic fling is dispatched, and the looper then runs five seconds.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** A flung page with snap lines comes to rest where the fling ends, not where the finger lifts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewChoicePageLayoutTest {

    @Test
    public void aFlungPageSnapsAfterTheFlingHasSettled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewChoicePageLayout page = new ViewChoicePageLayout(activity);
        // The tall child leaves room to scroll well past the 4000 line.
        page.getContent().addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20000));
        activity.setContentView(page);
        SnapLines lines = new SnapLines(Mode.MultiPairPairSnap, new int[]{0, 4000});
        page.setSnapLines(lines);
        View root = page.getRootView();
        // Idling lays the window out, so the root has the size the bitmap needs.
        ShadowLooper.idleMainLooper();
        // as on a phone, the screen is drawn in each frame, 60 a second
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, frames come only as looper time advances, one per 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                root.draw(new Canvas(screen));
                // Reposting keeps a draw in every frame.
                Choreographer.getInstance().postFrameCallback(this);
            }
        });
        // a quick flick upwards over the lower half of the screen
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px, 10 ms apart: 600 px in 100 ms, about 6000 px/s upwards.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 500, 1500 - i * 60, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 500, 900, 0));
        // Upward finger movement scrolls the content down, raising the scroll position.
        int released = page.getContentScrollY();
        // Five seconds give about 312 frames to finish the fling and the snap.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        int rest = page.getContentScrollY();
        assertTrue("the page went back to a line near where the finger lifted", rest > released);
        // A rest position that `snap` leaves unchanged is a snap position.
        assertEquals("the page rests between its lines", lines.snap(rest), rest);
    }
}
