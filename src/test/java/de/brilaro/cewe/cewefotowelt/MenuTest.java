package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The side menu of the start screen: the navigation button of the action bar opens it, and its
 * entries open the user's projects and the customer service page with the partner's hotline from
 * the order service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/menu-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void theMenuOpensTheProjects() throws Exception {
        ActivityCeweFotowelt activity = openMenuAndChoose(R.string.nav_workspace);
        UIController<?> controller = UIController.getInstance(activity);
        View projects = await(() -> controller.getCurrentUIS() instanceof UIS_Workspace && controller.getCurrentUIS().getView().isShown() ? controller.getCurrentUIS().getView() : null);
        assertNotNull("the projects page did not show", projects);
        // the projects are read in the background: no failure is told
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNull("reading the projects failed", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCustomerServiceShowsTheHotline() throws Exception {
        View root = openMenuAndChoose(R.string.nav_customer_service).getWindow().getDecorView();
        // the stand-in's hotline phone number, from the partner's ordering details
        assertNotNull("the customer service page shows no hotline phone",
                await(() -> find(root, TextView.class, t -> t.isShown() && t.getText().toString().contains("0441 9876540"))));
    }

    /** Starts the app, opens the side menu from the start screen's action bar and taps the entry. */
    static ActivityCeweFotowelt openMenuAndChoose(int entry) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull("no start screen", await(() -> find(root, ViewTileArticle.class, View::isShown)));
        UIToolBar bar = find(root, UIToolBar.class, v -> true);
        View menuButton = await(() -> find(bar, ImageButton.class, View::isShown));
        assertNotNull("the action bar offers no side menu", menuButton);
        menuButton.performClick();
        DrawerLayout drawer = find(root, DrawerLayout.class, v -> true);
        // the drawer slides in as the screen is drawn, frame by frame
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        assertNotNull("the side menu did not open", await(() -> {
            root.draw(frame);
            return drawer.isDrawerOpen(GravityCompat.START) ? drawer : null;
        }));
        String title = activity.getString(entry);
        View item = find(drawer, TextView.class, t -> t.hasOnClickListeners() && title.contentEquals(t.getText()));
        assertNotNull("the side menu has no entry " + title, item);
        item.performClick();
        return activity;
    }

    /** Runs the main looper, its clock going on, until the supplier gives something, at most a minute. */
    static <T> T await(Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * A finger's tap at the middle of the view, through its window, after a frame is drawn: the
     * view must be shown, of some size and within the window's screen.
     */
    static void tap(View view) {
        View window = view.getRootView();
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue("not tappable: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static <T> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
