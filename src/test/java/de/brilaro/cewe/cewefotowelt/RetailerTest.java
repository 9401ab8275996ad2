/*
 * Opens the partner store page from the side menu while local order and content servers run, then
 * checks the page's texts and the question asked before a change of partner. The change button is
 * tapped twice, answered No and then Yes. After No the same controller still shows its info
 * screen; after Yes a new controller takes over, shows the wait screen and returns to the start
 * screen.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.MenuTest.await;
import static de.brilaro.cewe.cewefotowelt.MenuTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_Wait;
import de.brilaro.cewe.applib.core.ui.task.info.AbsUISInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The partner store from the side menu: its page shows the partner's name, its countries, ways to
 * pay and of delivery from the order service; its change button asks first: No leaves all as it
 * was, Yes starts the change of partner (the partner settings reset, the modules and screens
 * started over): the setup shows and leads back to the start screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetailerTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        // The servers' URLs reach the app through system properties, set before MenuTest starts
        // the activity.
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void theRetailerPageShowsThePartnerAndAsksBeforeAChange() throws Exception {
        ActivityCeweFotowelt activity = MenuTest.openMenuAndChoose(R.string.nav_retailer);
        View root = activity.getWindow().getDecorView();
        // The partner name fills in later, so the test waits for a non-empty partnerName text
        // before comparing it.
        assertNotNull("no partner name", await(() -> find(root, TextView.class, t -> t.getId() == R.id.partnerName && t.length() > 0)));
        assertEquals("Photo World Germany", find(root, TextView.class, t -> t.getId() == R.id.partnerName).getText().toString());
        // Express is waited for as the sign that the ways of delivery have loaded; the other texts
        // are then checked all at once, with the screen's texts as the failure message.
        assertNotNull("no ways of delivery", await(() -> StartTest.texts(root).contains("Express") ? root : null));
        assertTrue(StartTest.texts(root).toString(), StartTest.texts(root).containsAll(Arrays.asList("Deutschland", "Österreich",
                "Bill", "Credit card", "PayPal", "Payment at the store", "Standard", "Pick up in store")));
        TextView change = find(root, TextView.class, t -> t.getId() == R.id.changeRetailerButton);
        assertEquals(activity.getString(R.string.view_partner_change_button), change.getText().toString());

        UIController<?> controller = UIController.getInstance(activity);
        // The answers run in this order, No then Yes, because Yes leaves the page and the loop
        // could not tap the button again.
        for (int answer : new int[]{R.string.libwdy_btn_no, R.string.libwdy_btn_yes}) {
            // The reset forgets earlier dialogs, so getLatestDialog can only return the question
            // raised by this tap.
            ShadowDialog.reset();
            change.performClick();
            String question = activity.getString(R.string.view_partner_change_message);
            Dialog ask = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(question) ? ShadowDialog.getLatestDialog() : null);
            assertNotNull("no question before the change", ask);
            String button = activity.getString(answer);
            // The button is matched by caption and must have a click listener, which skips a label
            // that only shows the same text.
            find(ask.getWindow().getDecorView(), TextView.class, t -> button.contentEquals(t.getText()) && t.hasOnClickListeners()).performClick();
            if (answer == R.string.libwdy_btn_no) {
                // After No the dialog must close while the controller still shows its info screen
                // and still reports done.
                await(() -> ask.isShowing() ? null : ask);
                assertTrue(controller.getCurrentUIS() instanceof AbsUISInfo && controller.getCEWE().isDone());
            }
        }
        // Yes: the partner is reset and the app starts over: a new controller shows the setup, which
        // leads to the start screen once the modules are made anew
        assertNotNull("the setup does not show", await(() -> UIController.getInstance(activity) != controller
                && UIController.getInstance(activity).getCurrentUIS() instanceof UIS_Wait ? root : null));
        // The old controller's getCEWE() reports not done while the setup runs, and done again
        // once the start screen's article tiles show.
        assertFalse(controller.getCEWE().isDone());
        assertNotNull("no start screen after the setup", await(() -> find(root, ViewTileArticle.class, View::isShown)));
        assertTrue(controller.getCEWE().isDone());
        // The side menu button is the shown ImageButton inside the start screen's toolbar.
        assertNotNull("the start screen offers no side menu", await(() -> find(find(root, UIToolBar.class, v -> true), ImageButton.class, View::isShown)));
    }
}
