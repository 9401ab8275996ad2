package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister;
import de.brilaro.cewe.applib.core.ui.task.my_account.ViewMyAccountOverview;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cmp.CloudApiServer;
import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The account from the side menu: while nobody is signed in it shows the login form; a new user
 * registers at the order service from it, is shown signed in (the account pages) and signs out
 * again; the up arrow leads back to the start screen. The cloud API stand-in runs beside the
 * order service, as the app's cloud photo source finds it through cmp.discovery.url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudAccountTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;
    private static CloudApiServer sCloud;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        sCloud = CloudApiServer.start(0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
        System.setProperty("cmp.discovery.url", sCloud.getDiscoveryUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
        sCloud.close();
        System.clearProperty("cmp.discovery.url");
    }

    @Test
    public void aNewUserRegistersSignsOutAndGoesBack() throws Exception {
        PrintsOrderTest app = new PrintsOrderTest();
        app.mActivity = MenuTest.openMenuAndChoose(R.string.nav_account);
        XTCIService xtci = AbsApplicationCewe.getXtciService(app.mActivity);

        // signed out: the login form; its register button opens the registration, prefilled
        ViewLoginRegister form = app.await("the login form", () -> app.first(ViewLoginRegister.class, v -> true));
        // the form fills in the remembered login in the background first
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ((TextInputWithHint) form.findViewById(R.id.email)).setText("anna@example.org");
        ((TextInputWithHint) form.findViewById(R.id.password)).setText("secret123");
        form.findViewById(R.id.register_button).performClick();
        View register = app.await("the registration", () -> dialogView(EditText.class, v -> v.getId() == R.id.et_confirm_password));
        ((EditText) register).setText("secret123");
        app.await("the registration's OK", () -> dialogView(TextView.class, v -> v.hasOnClickListeners()
                && app.mActivity.getString(android.R.string.ok).contentEquals(v.getText()))).performClick();
        // signed in: the overview with the greeting and the account pages
        ListView pages = app.await("the account overview", () -> app.first(ListView.class,
                v -> v.getParent() instanceof ViewMyAccountOverview && v.getCount() > 0));
        assertTrue(xtci.isLoggedIn());
        assertEquals("anna@example.org", xtci.getLoginName());
        String logout = app.mActivity.getString(R.string.my_account_logout_button_text);
        int last = pages.getCount() - 1;
        assertEquals(logout, pages.getAdapter().getItem(last));
        pages.performItemClick(pages.getAdapter().getView(last, null, pages), last, pages.getAdapter().getItemId(last));
        app.await("the sign-out button", () -> app.first(Button.class, v -> ((View) v.getParent()).getId() == R.id.button_logout)).performClick();
        app.await("the login form again", () -> app.first(ViewLoginRegister.class, v -> true));
        assertFalse(xtci.isLoggedIn());

        // back to the start screen through the action bar's up arrow
        app.first(ImageButton.class, v -> v.getParent() instanceof UIToolBar).performClick();
        app.await("the start screen", () -> app.ui() instanceof UIS_MainStart ? app.first(ViewTileArticle.class, v -> true) : null);
    }

    /** The first view shown in the latest dialog that the test accepts. */
    static <T extends View> T dialogView(Class<T> type, java.util.function.Predicate<T> accepts) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<T> views = new ArrayList<>();
        StartTest.collect(root, type, views);
        return views.stream().filter(v -> v.isShown() && accepts.test(v)).findFirst().orElse(null);
    }
}
