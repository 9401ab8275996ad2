package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The WebView kept for a recreation of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StaticWebViewTest {

    /** State saved when the screen goes to the background, then the screen finishes: its WebView is not kept. */
    @Test
    public void aFinishedScreenLeavesNoWebViewBehind() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        StaticWebView view = new StaticWebView(screen.get());
        view.setId(1);
        screen.get().setContentView(view);
        screen.pause().stop().saveInstanceState(new Bundle());
        assertTrue(StaticWebView.Companion.getCachedWebViews().containsValue(view.getWebView()));
        screen.get().finish();
        screen.destroy();
        assertFalse(StaticWebView.Companion.getCachedWebViews().containsValue(view.getWebView()));
    }
}
