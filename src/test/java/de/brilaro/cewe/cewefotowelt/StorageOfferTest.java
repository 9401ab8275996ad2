package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.ui.lifecycle.UIViewGroup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.AdvertisementCMPActivity;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * After the order, whose partner is a trading partner of the cloud: the success screen's Next
 * offers the online photo storage; Upload signs in to the cloud and uploads the ordered project
 * (its repository, with the order noted) to the account, then leads to My projects over the start
 * screen; "No, thanks" leads back to the start screen. The app's running activity gets the way back
 * as a new intent, as the host hands it to a single-task activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageOfferTest {

    @BeforeClass
    public static void startServers() throws Exception {
        CloudPhotosTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        CloudPhotosTest.stopServers();
    }

    @Test
    public void theOrderedProjectGoesToTheOnlineStorage() throws Exception {
        String cldId = new JSONObject(CloudPhotosTest.call("POST", "account/user", null,
                "{\"login\":\"bert@example.org\",\"password\":\"cloudy123\"}")).getJSONObject("session").getString("cldId");
        CheckoutTest checkout = new CheckoutTest();
        PrintsOrderTest app = checkout.mPrints = new PrintsOrderTest();
        app.glossyPrintsOfTwoPhotosGoIntoTheCart();
        OrderSuccessActivity success = checkout.checkOut();
        MenuTest.tap(app.await("the success screen's next", () -> MenuTest.find(success.getWindow().getDecorView(), TextView.class,
                v -> v.getId() == R.id.next_button && v.isShown() && v.hasOnClickListeners())));

        // the storage offer: Upload, then the cloud's login
        Intent offerIntent = checkout.awaitStarted(AdvertisementCMPActivity.class);
        AdvertisementCMPActivity offer = Robolectric.buildActivity(AdvertisementCMPActivity.class, offerIntent).setup().get();
        String upload = offer.getString(R.string.cmp_advertisement_button_upload);
        MenuTest.tap(app.await("the upload button", () -> MenuTest.find(offer.getWindow().getDecorView(), Button.class, b -> upload.contentEquals(b.getText()))));
        String mail = offer.getString(R.string.form_register_entermail);
        app.await("the cloud login", () -> CloudAccountTest.dialogView(EditText.class, v -> mail.contentEquals(v.getHint()))).setText("bert@example.org");
        CloudAccountTest.dialogView(EditText.class, v -> v.getHint() != null && !mail.contentEquals(v.getHint())).setText("cloudy123");
        CloudAccountTest.dialogView(Button.class, v -> true).performClick();

        // the cloud account holds the ordered project with its repository, the order noted
        String orderId = ((XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result"))
                .getPurchases().get(0).getOrderId();
        JSONObject project = app.await("the project in the cloud", () -> pushed(cldId));
        assertTrue(project.toString(), project.toString().contains("\"orderId\":\"" + orderId + "\""));
        assertTrue(get("projects/" + project.getString("id") + "/files", cldId).contains("wiz/pack/"));

        // the running app's activity gets the intent: My projects, with the ordered project, over the start screen
        app.mStarted.newIntent(checkout.awaitStarted(ActivityCeweFotowelt.class));
        app.await("the ordered project in My projects", () -> app.ui() instanceof UIS_Workspace ? app.first(ListView.class,
                l -> l.getCount() == 1 && StartTest.texts(l).stream().anyMatch(t -> t.startsWith("Photo print 10 x 15 cm, glossy"))) : null);
        List<UIViewGroup.BackStackEntry> back = UIController.getInstance(app.mActivity).getBackStack();
        assertEquals(UIS_MainStart.class.getName(), back.size() == 1 ? back.get(0).getStateClassName() : back.toString());

        // the offer's other answer leads back to the start screen
        AdvertisementCMPActivity again = Robolectric.buildActivity(AdvertisementCMPActivity.class, offerIntent).setup().get();
        String no = again.getString(R.string.cmp_advertisement_button_no);
        MenuTest.tap(MenuTest.find(again.getWindow().getDecorView(), Button.class, b -> no.contentEquals(b.getText())));
        app.mStarted.newIntent(checkout.awaitStarted(ActivityCeweFotowelt.class));
        String photosTab = app.mActivity.getString(R.string.fotos);
        app.await("the start screen", () -> app.ui() instanceof UIS_MainStart ? app.first(TextView.class, v -> photosTab.contentEquals(v.getText())) : null);
        assertTrue(back.isEmpty());
    }

    /** The account's one project, once its repository's head is pushed; else null. */
    private static JSONObject pushed(String cldId) {
        try {
            JSONArray held = new JSONObject(get("projects", cldId)).getJSONArray("projects");
            return held.length() == 1 && get("projects/" + held.getJSONObject(0).getString("id") + "/files", cldId).contains("wiz/head/master")
                    ? held.getJSONObject(0) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A GET of the cloud API stand-in; its answer. */
    private static String get(String path, String cldId) {
        try (InputStream in = CloudPhotosTest.open("GET", path, cldId, "application/json").getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
