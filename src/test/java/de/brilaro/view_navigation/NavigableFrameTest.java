/*
 * Tests NavigableFrame on an Activity that Robolectric has set up. It covers content declared in a
 * layout, content carried through saved state and the back flag given to transition listeners. For
 * the saved-state tests, one frame saves its state and a new frame restores it, and the checks
 * look at the new frame's children. A frame without content holds a ProgressBar and reports no
 * current view.
 */
package de.brilaro.view_navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frame's content from a layout and from saved state, and the direction told to its listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigableFrameTest {

    /**
     * Each test instance builds its own activity and runs it through setup, so every view gets a
     * started context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aChildDeclaredInTheLayoutIsTheContent() {
        NavigableFrame frame = new NavigableFrame(activity);
        View child = new View(activity);
        // as the layout inflater does: the declared child is added, then the frame is told
        frame.addView(child);
        // The test calls onFinishInflate itself, after the child is added, as the inflater would.
        frame.onFinishInflate();
        // Only the declared child remains, with no spinner beside it.
        assertEquals(1, frame.getChildCount());
        assertSame(child, frame.getCurrentView());
    }

    @Test
    public void restoredContentReplacesTheSpinner() {
        NavigableFrame shown = new NavigableFrame(activity);
        shown.forwardTo(new View(activity));
        NavigableFrame restored = new NavigableFrame(activity);
        // The new frame must end up with one child, the restored current view, so its spinner has
        // been replaced.
        restored.onRestoreInstanceState(shown.onSaveInstanceState());
        assertEquals(1, restored.getChildCount());
        assertSame(restored.getCurrentView(), restored.getChildAt(0));
    }

    @Test
    public void restoringNoContentKeepsTheSpinner() {
        // This state comes from a frame that never got any content.
        Parcelable spinnerOnly = new NavigableFrame(activity).onSaveInstanceState();
        NavigableFrame waiting = new NavigableFrame(activity);
        waiting.onRestoreInstanceState(spinnerOnly);
        assertNull(waiting.getCurrentView());
        // The spinner stays as the first child.
        assertTrue(waiting.getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void listenersAreToldTheDirection() {
        NavigableFrame frame = new NavigableFrame(activity);
        List<Boolean> back = new ArrayList<>();
        INavigation.INavigationTransitionListener listener = new INavigation.INavigationTransitionListener() {
            @Override
            public void onStartTransition(View last, View current, boolean isBack, boolean interactive) {
                back.add(isBack);
            }

            @Override
            public void onEndTransition(View last, View current, boolean isBack, boolean interactive) {
                back.add(isBack);
            }
        };
        // The listener is held through a WeakReference, and the local variable keeps it reachable
        // for the whole test.
        frame.addNavigationTransitionListener(new WeakReference<>(listener));
        frame.forwardTo(new View(activity));
        frame.forwardTo(new View(activity));
        frame.backToLast();
        // The list holds a start flag and an end flag for each call: false, false for each of the
        // two forwards, then true, true for the back.
        assertEquals(List.of(false, false, false, false, true, true), back);
    }
}
