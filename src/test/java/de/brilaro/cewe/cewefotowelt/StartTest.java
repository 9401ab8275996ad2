package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.CalendarTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.ViewProductInfoCalendar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.ViewTile_PhotoFormat;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The start, as the host does it: the application class from the manifest, then the launcher
 * activity, with the order service and content server stand-ins on this machine. The start
 * screen comes up with its product tiles; a PNG of it goes to target/start-screen.png and its
 * texts are printed (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The app as a device hosts it: the host gives it a folder for its native libraries. */
    public static class HostedApp extends ApplicationCeweFotowelt {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
            // Robolectric's native graphics runtime looks its NIO buffer classes up once, on the first
            // call that takes a buffer; made on an app thread that lookup can fail and abort the JVM
            // ('JniConstants: Class not found: java/nio/FloatBuffer'), so the host makes it here first
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocateDirect(4));
        }
    }

    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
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
    public void startShowsTheStartScreenWithItsProductTiles() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ActivityCeweFotowelt> controller = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup();
        ActivityCeweFotowelt activity = controller.get();
        View root = activity.getWindow().getDecorView();
        List<ViewTileArticle> tiles = new ArrayList<>();
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            tiles.clear();
            collect(root, ViewTileArticle.class, tiles);
            if (!tiles.isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        assertFalse("no product tile on the start screen", tiles.isEmpty());
        // the tiles fill in their prices and pictures in the background: wait until the texts stay
        String shown = "";
        int unchanged = 0;
        while (unchanged < 20 && System.currentTimeMillis() < end + 30_000) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            String now = texts(root).toString();
            unchanged = now.equals(shown) ? unchanged + 1 : 0;
            shown = now;
        }
        assertNull("a dialog came up at the start", ShadowDialog.getLatestDialog());
        MenuTest.await(() -> drawn(root, tiles.get(0)) ? root : null);
        write(root, "target/start-screen.png");
        for (String text : texts(root)) {
            System.out.println("start screen: " + text);
        }

        // each tile of the page is drawn where its list places it, once it is scrolled into the
        // screen: the tiles fade in as they come to be seen
        tiles.clear();
        collect(root, ViewTileArticle.class, tiles);
        ScrollView list = MenuTest.find(root, ScrollView.class, v -> v.isShown() && MenuTest.find(v, ViewTileArticle.class, t -> true) != null);
        // the list ends above the price disclaimer under it, which hides none of its tiles
        View disclaimer = MenuTest.find(root, View.class, v -> v.getId() == R.id.disclaimer && v.isShown());
        assertTrue(disclaimer == null || bottom(list) <= bottom(disclaimer) - disclaimer.getHeight());
        for (ViewTileArticle tile : tiles) {
            int top = 0;
            for (View v = tile; v != list.getChildAt(0); v = (View) v.getParent()) {
                top += v.getTop();
            }
            list.scrollTo(0, top);
            assertNotNull("a tile is not drawn on the screen: " + texts(tile), MenuTest.await(() -> drawn(root, tile) ? tile : null));
        }
        write(root, "target/start-screen-end.png");
    }

    @Test
    public void theGlossyPrintsInfoListsItsSizesUnderItsTitle() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        String photos = activity.getString(R.string.fotos);
        MenuTest.await(() -> MenuTest.find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && photos.contentEquals(v.getText()))).performClick();
        ViewTile_PhotoFormat glossy = MenuTest.await(() -> MenuTest.find(root, ViewTile_PhotoFormat.class, t -> t.isShown() && texts(t).toString().contains("Glossy")));
        MenuTest.tap(MenuTest.await(() -> MenuTest.find(glossy, View.class, v -> v.getId() == R.id.info_button && v.isShown())));
        // the glossy articles come in 10 x 15 and 13 x 18 cm (resources.sql)
        String sizes = activity.getString(R.string.st_tile_available_sizes, "10 × 15 cm, 13 × 18 cm");
        View info = MenuTest.await(() -> ShadowDialog.getLatestDialog() != null ? MenuTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewProductInfo.class,
                v -> texts(v).contains(sizes)) : null);
        assertNotNull("the info lists not the glossy sizes by their names", info);
        // title, subtitle, sizes, text and price, one below another
        int above = 0;
        for (int id : new int[] {R.id.title, R.id.subtitle, R.id.categories_text, R.id.main_text, R.id.price}) {
            View v = info.findViewById(id);
            assertTrue(v.getResources().getResourceEntryName(id) + " is not below what comes before it", v.isShown() && v.getHeight() > 0 && bottom(v) - v.getHeight() >= above);
            above = bottom(v);
        }
    }

    @Test
    public void aCalendarTileOpensItsInfoByItsButtonAndItsSizesElsewhere() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        String calendars = activity.getString(R.string.calendars);
        MenuTest.await(() -> MenuTest.find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && calendars.contentEquals(v.getText()))).performClick();
        CalendarTile wall = MenuTest.await(() -> MenuTest.find(root, CalendarTile.class, t -> t.isShown() && texts(t).contains(calendars)));
        MenuTest.tap(MenuTest.await(() -> MenuTest.find(wall, View.class, v -> v.getId() == R.id.info_button && v.isShown())));
        View info = MenuTest.await(() -> ShadowDialog.getLatestDialog() != null ? MenuTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewProductInfoCalendar.class,
                v -> texts(v).contains("Wall calendar A4")) : null);
        assertNotNull("the calendar info lists not its articles", info);
        // the calendar info sets no sizes line, which then takes no place
        assertFalse(info.findViewById(R.id.categories_text_frame).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        MenuTest.tap(wall);
        assertNotNull("a tap on the tile opens not its sizes", MenuTest.await(() -> MenuTest.find(root, CalendarTile.class, t -> t.isShown() && texts(t).contains("Calendar A4 upright"))));
    }

    @Test
    public void theBackKeyOnTheStartScreenClosesTheApp() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull("no start screen", MenuTest.await(() -> MenuTest.find(root, ViewTileArticle.class, View::isShown)));
        backKey(root);
        MenuTest.await(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null ? activity : null);
        assertNull("going back failed", ShadowDialog.getLatestDialog());
        assertTrue("the app did not close", activity.isFinishing());
    }

    @Test
    public void theMoreProductsTabOnTheFirstStartScreenShowsItsTiles() throws Exception {
        // the user let the app see the device's photos: the photo sources, the cloud's among them, come up with no login
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull("no start screen", MenuTest.await(() -> MenuTest.find(root, ViewTileArticle.class, View::isShown)));
        String more = activity.getString(R.string.startscreen_more_title);
        TextView tab = MenuTest.find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && more.contentEquals(v.getText()));
        // the tab lies at the strip's end, off the screen: a finger drags the strip to it
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        for (int drags = 0; drags < 5 && at[0] + tab.getWidth() > root.getWidth(); drags++) {
            float y = at[1] + tab.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1000, y, 0));
            for (int i = 1; i <= 10; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 1000 - i * 80, y, 0));
            }
            // the finger rests before it lifts, so the strip stops where it is
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 200, y, 0));
            // a second of frames: the stretch at the strip's end springs back only as frames are drawn, and takes taps until then
            for (int frame = 0; frame < 60; frame++) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            }
            tab.getLocationInWindow(at);
        }
        MenuTest.tap(tab);
        String scanning = activity.getString(R.string.startscreen_more_page_hps_title);
        assertNotNull("the More products page shows no tiles", MenuTest.await(() -> MenuTest.find(root, AbsViewSelStateTile.class, t -> t.isShown() && texts(t).contains(scanning))));
    }

    /** The back key, through the window. */
    static void backKey(View root) {
        long time = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(time, time + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        ShadowLooper.idleMainLooper();
    }

    private static int bottom(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1] + v.getHeight();
    }

    /** Writes the window, drawn, to the file. */
    private static void write(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the tile, on the screen, shows more than one colour there, as a drawn tile does. */
    private static boolean drawn(View root, View tile) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        int first = bitmap.getPixel(at[0], at[1]);
        for (int y = at[1]; y < at[1] + tile.getHeight(); y += 4) {
            for (int x = at[0]; x < at[0] + tile.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts that the screen shows. */
    static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView t : views) {
            if (t.isShown() && t.getText().length() > 0) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    static <T> void collect(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, into);
            }
        }
    }
}
