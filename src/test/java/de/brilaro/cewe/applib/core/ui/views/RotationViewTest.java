/*
 * Checks that a RotationView, sized by a 100 by 200 child and wrapping it, gets a width of 200 and
 * a height of 100 after setRotation(90) and a new layout pass.
 */
package de.brilaro.cewe.applib.core.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A shown rotation view turned a quarter lays its child out on its side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RotationViewTest {

    @Test
    public void aNewRotationSwapsTheSizeOfAShownView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RotationView rotator = new RotationView(activity);
        rotator.addView(new View(activity), new ViewGroup.LayoutParams(100, 200));
        // WRAP_CONTENT makes the rotator's size follow its child rather than the screen, so the
        // widths checked below come from the child's 100 by 200.
        activity.setContentView(rotator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling the main looper runs the pending layout, and before it getWidth would still be 0.
        ShadowLooper.idleMainLooper();
        assertEquals(100, rotator.getWidth());
        rotator.setRotation(90);
        ShadowLooper.idleMainLooper();
        // A quarter turn puts the child on its side, so the 100 wide, 200 high child now makes the
        // rotator 200 wide and 100 high.
        assertEquals(200, rotator.getWidth());
        assertEquals(100, rotator.getHeight());
    }
}
