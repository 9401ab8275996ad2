/*
 * Starts the app with development mode written into its configuration, then steers it by finding
 * shown views and clicking them while await idles the main looper. The first test opens a poster
 * from the development screen and confirms the project check's dialog, expecting the empty poster
 * to stay in its editor with no order in the cart. The second test leaves the postcard editor once
 * by its up arrow and once by the back key. PosterOrderTest, PosterCheckoutTest and
 * PosterPhotoChoiceTest reuse await, find and awaitCart, and every caller shares the static sRoot
 * and sCheckTexts.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug.UIS_Development;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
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
 * A poster from the start: in development mode the app starts at the development screen, whose
 * poster button creates a poster that opens in its editor; the editor's next action checks it,
 * and the check keeps the poster, which has no photo yet, from the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PosterTest.DevelopmentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterTest {

    /** The app on a developer's device: its settings turn the development mode on. */
    public static class DevelopmentApp extends StartTest.HostedApp {
        @Override
        protected void attachBaseContext(Context base) {
            // Android calls attachBaseContext before the application's onCreate, so the
            // configuration is written before the app starts up.
            super.attachBaseContext(base);
            getFilesDir().mkdirs();
            // Overwrites the configuration file with the single line that turns development mode
            // on.
            try (Writer out = new FileWriter(getConfigurationFile())) {
                out.write(CWMConfiguration.CWCConfigPhotoworld.KEY_DEVELOPMENT_MODE + "=true\n");
            } catch (IOException e) {
                // attachBaseContext cannot throw a checked exception, so a write failure is
                // rethrown unchecked and stops the app's start.
                throw new IllegalStateException(e);
            }
        }
    }

    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        // Each server is started on port 0 and then asked for its URL, which the system properties
        // pass on to the app.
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
    public void aPosterOpensInItsEditorWhoseCheckKeepsItEmptyFromTheCart() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        // The button is matched by the start of its text, so anything after "Create Poster" does
        // not matter.
        await("the development screen's poster button", () -> find(root, Button.class, b -> b.isShown() && b.getText().toString().startsWith("Create Poster"))).performClick();
        await("the poster's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPoster ? controller.getCurrentUIS() : null);
        String next = activity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        // the check of the poster, which has no photo yet, keeps it from the cart
        String empty = activity.getString(R.string.project_issues_description_product_empty);
        // Waits for the latest dialog whose texts include the description of an empty product.
        Dialog check = await("the project check", () -> ShadowDialog.getLatestDialog() != null && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(empty)
                ? ShadowDialog.getLatestDialog() : null);
        find(check.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        // After the dialog's next button the editor is still current and the cart holds no order.
        assertTrue(controller.getCurrentUIS() instanceof UIS_EditorPoster);
        assertEquals(0, AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void thePostcardEditorLeadsBackToTheDevelopmentScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        // Two rounds from the development screen: round 0 leaves the postcard editor by the
        // toolbar's first shown image button, round 1 by the back key.
        for (int i = 0; i < 2; i++) {
            Button postcard = await("the development screen's postcard button", () -> find(root, Button.class, b -> b.isShown() && "New Postcard FPC52".contentEquals(b.getText())));
            // scrolled to, as a finger does, down the screen's list
            postcard.requestRectangleOnScreen(new Rect(0, 0, postcard.getWidth(), postcard.getHeight()), true);
            MenuTest.tap(postcard);
            await("the postcard's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPostcard ? controller.getCurrentUIS() : null);
            if (i == 0) {
                MenuTest.tap(await("the up arrow", () -> find(find(root, UIToolBar.class, v -> true), ImageButton.class, View::isShown)));
            } else {
                StartTest.backKey(root);
            }
            await("the development screen", () -> controller.getCurrentUIS() instanceof UIS_Development ? controller.getCurrentUIS() : null);
            // No dialog may have been shown on the way back.
            assertNull("going back failed", ShadowDialog.getLatestDialog());
        }
    }

    /** Waits for the cart; where the project check lists issues, goes on from its dialog. */
    static void awaitCart(UIController<?> controller) throws InterruptedException {
        // Each poll first confirms a showing check dialog, if there is one, and then reports the
        // cart once it is the current screen.
        await("the cart", () -> {
            Dialog issues = ShadowDialog.getLatestDialog();
            if (issues != null && issues.isShowing()) {
                // The dialog's window is measured and laid out at 1080 by 1920 before its next
                // button is searched for.
                View next = find(PosterOrderTest.laidOut(issues.getWindow().getDecorView()), View.class, v -> v.getId() == R.id.next_button && v.isShown());
                // From here on, a failure message lists the dialog's texts.
                sRoot = issues.getWindow().getDecorView();
                if (next != null) {
                    // The texts are recorded before the click, so sCheckTexts holds what the check
                    // showed just before it went on.
                    sCheckTexts = StartTest.texts(sRoot);
                    next.performClick();
                }
            }
            return controller.getCurrentUIS() instanceof UIS_Shoppingcart ? controller.getCurrentUIS() : null;
        });
    }

    /** The texts that the last project check showed, laid out on the screen, when it went on. */
    static List<String> sCheckTexts;

    /** The window of the test's activity, whose texts a failure tells. */
    static View sRoot;

    /** Idles the main looper until the supplier gives something, at most a minute. */
    static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        // Tries for up to 120 000 ms, idling the main looper before each try and sleeping 50 ms
        // after each miss.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        // assertNotNull on null always throws, so the test fails here with what was awaited and
        // the texts under sRoot.
        assertNotNull("not there: " + what + "; the screen shows " + StartTest.texts(sRoot), null);
        return null;
    }

    /**
     * Depth first: the view itself before its children, children in their order, so the first
     * match in that order is returned, or null if no view matches.
     */
    static <T> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
