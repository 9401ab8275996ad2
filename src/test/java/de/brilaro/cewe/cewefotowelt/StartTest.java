package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
@Config(application = StartTest.HostedApp.class)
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

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String text : texts(root)) {
            System.out.println("start screen: " + text);
        }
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
