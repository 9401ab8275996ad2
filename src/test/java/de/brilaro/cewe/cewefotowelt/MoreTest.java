/*
 * Checks that a tile on the start screen's more page opens its web page in the browser, under
 * Robolectric and against two servers started once for the class. The test launches the activity,
 * taps the more tab and the digitising tile, then drains the started-activity queue until a view
 * intent appears. The browser address must be the order server's URL followed by the page path and
 * its parameter. first lays the window out and picks the first matching shown view. await polls by
 * moving the main looper's clock and fails with the awaited step's name on timeout.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import xtci.OrderServer;
import contentserver.ContentServer;

/**
 * The start screen's "more" area: its page lists the entries that the order service gives a page
 * for, and a tile opens that page in the browser (the digitising service's page with the
 * parameter that lets it close the window).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {

    /**
     * Set in startServers and closed in stopServers; sOrders' URL is also the base of the expected
     * browser address.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        // Must be set before the activity is built, because the app reads these properties to
        // reach its servers.
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void aTileOfTheMoreAreaOpensItsPageInTheBrowser() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // Both labels come from the app's own resources, so the searches follow whatever the
        // current locale's strings are.
        String more = activity.getString(R.string.startscreen_more_title);
        String hps = activity.getString(R.string.startscreen_more_page_hps_title);
        // Only a TextView with a click listener counts, so a plain label carrying the same title
        // is not taken for the tab.
        await("the more tab", () -> first(root, TextView.class, v -> v.hasOnClickListeners() && more.contentEquals(v.getText()))).performClick();
        // A tile matches when any of the texts collected from inside it equals the digitising page
        // title.
        await("the digitising tile", () -> first(root, AbsViewSelStateTile.class, v -> StartTest.texts(v).contains(hps))).performClick();
        // other activities (the permission request of the start) may have been started before it
        Intent browser = await("the browser", () -> {
            // Each call removes one intent from the queue. A non-view intent, such as the start's
            // permission request, makes the supplier return null, so the next round looks at the
            // next intent; an empty queue also returns null and the wait continues.
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started == null || Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        });
        assertEquals(sOrders.getUrl() + "/pages/hps?clos=win", browser.getDataString());
    }

    /**
     * Lays the root out at exactly 1080 by 1920 on each call, so views that appeared since the
     * last search get sizes. It returns the first shown view passing the predicate, in the order
     * StartTest.collect lists them, or null.
     */
    private static <T extends View> T first(View root, Class<T> type, Predicate<T> accepts) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<T> views = new ArrayList<>();
        StartTest.collect(root, type, views);
        for (T v : views) {
            if (v.isShown() && accepts.test(v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Waits for up to 120 000 ms, advancing the main looper 50 ms and sleeping 50 ms of real time
     * per round; unlike MenuTest.await, it fails the test instead of returning null.
     */
    private static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        // fail throws, so the test stops here with the awaited step's name and the return below is
        // not reached.
        fail("not there: " + what);
        return null;
    }
}
