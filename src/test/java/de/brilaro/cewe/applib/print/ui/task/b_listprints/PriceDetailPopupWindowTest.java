/*
 * Checks that a PriceDetailPopupWindow shown over an anchor view with an HTML price line reports
 * itself as showing once the main looper has run.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The price details open in their bubble over the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriceDetailPopupWindowTest {

    @Test
    public void priceDetailsOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // The anchor is set as content and laid out first, so the popup has an attached view to
        // show over.
        ShadowLooper.idleMainLooper();
        PriceDetailPopupWindow popup = new PriceDetailPopupWindow(activity);
        // The details are HTML markup: a bold line with a multiplication sign, then a line break.
        popup.show(anchor, "<b>1\u00d7 Print 10x15</b><br>");
        ShadowLooper.idleMainLooper();
        assertTrue(popup.popupIsShowing());
    }
}
