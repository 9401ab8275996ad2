package de.brilaro.cewe.cewefotowelt;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A source whose login fails, in the prints' photo choice: the network share's login to a host
 * where no share answers tells that the share can't be reached, and the picker goes on to the
 * next source, the online photos, which list their event and its photos after their login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SourceLoginErrorTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers are shared with `CloudPhotosTest`, started once for the class and stopped
        // after its last test.
        CloudPhotosTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        CloudPhotosTest.stopServers();
    }

    @Test
    public void aFailedShareLoginIsToldAndTheOnlinePhotosAreListedAfter() throws Exception {
        // The account is made through the API before the app starts, and the returned session's
        // `cldId` authorises the uploads.
        String cldId = new JSONObject(CloudPhotosTest.call("POST", "account/user", null,
                "{\"login\":\"bert@example.org\",\"password\":\"cloudy123\"}")).getJSONObject("session").getString("cldId");
        // Three one-colour photos give the cloud event files, which the last wait requires.
        CloudPhotosTest.upload(cldId, "IMG_RED.jpg", Color.RED);
        CloudPhotosTest.upload(cldId, "IMG_GREEN.jpg", Color.GREEN);
        CloudPhotosTest.upload(cldId, "IMG_BLUE.jpg", Color.BLUE);
        PrintsOrderTest app = new PrintsOrderTest();
        app.openGlossyPrints();

        // the share's login to this machine, where no share answers
        openSource(app, R.string.filepicker_sources_smb);
        String server = app.mActivity.getString(R.string.filepicker_smb_host);
        ((EditText) app.await("the share's login", () -> CloudAccountTest.dialogView(EditText.class, v -> server.contentEquals(v.getHint())))).setText("127.0.0.1");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure is recognised only by a dialog text equal to the no-connection title.
        String noConnection = app.mActivity.getString(R.string.error_nointernet_title);
        app.await("the share's error", () -> CloudAccountTest.dialogView(TextView.class, v -> noConnection.contentEquals(v.getText())));
        // The predicate accepts any button, so whichever button `dialogView` returns dismisses the
        // error.
        CloudAccountTest.dialogView(Button.class, v -> true).performClick();

        // back to the sources, and the online photos after their login
        app.mActivity.onBackPressed();
        // Back returns to the sources list, so `openSource` can wait for it again.
        openSource(app, R.string.startscreen_more_page_cmp_title);
        String mail = app.mActivity.getString(R.string.form_register_entermail);
        ((EditText) app.await("the cloud login", () -> CloudAccountTest.dialogView(EditText.class, v -> mail.contentEquals(v.getHint())))).setText("bert@example.org");
        // The password field is the other hinted EditText. Fields with no hint are excluded.
        CloudAccountTest.dialogView(EditText.class, v -> v.getHint() != null && !mail.contentEquals(v.getHint())).setText("cloudy123");
        CloudAccountTest.dialogView(Button.class, v -> true).performClick();
        // The event is the first text matching one or two digits, a word of letters and four
        // digits.
        PosterOrderTest.tap(app.await("the cloud's event", () -> app.first(TextView.class, v -> v.getText().toString().matches("\\d{1,2} \\p{L}+ \\d{4}"))));
        // The wait ends only once the picker exists and its current location lists files.
        app.await("the event's photos", () -> app.first(ViewFilePickerExperience.class, v -> v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
    }

    private static void openSource(PrintsOrderTest app, int title) throws Exception {
        String name = app.mActivity.getString(title);
        ViewAllPhotoSources sources = app.await("the photo sources", () -> app.first(ViewAllPhotoSources.class, v -> true));
        // Only direct children of the sources list are considered, and the title must equal one
        // whole shown text of the child.
        app.await("the source " + name, () -> app.first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(name))).performClick();
    }
}
