/*
 * Drives the app under Robolectric from its start screen into the project check that comes before
 * the cart. One test makes a poster of a 200 x 300 photo, checks its low resolution issue row, the
 * preview a tap on it shows, and Next, which leads on to the cart. The other reruns the photo book
 * test and checks the texts that its check showed. PosterTest.sRoot, a static shared with the
 * other tests' helpers, is pointed at the tree being worked on: the activity's window first, then
 * the dialog's.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PPMPreviewDrawable;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewPageItem;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.ViewTile_PhotoFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The project check before the cart, as a user meets it from the start: its dialog shows the
 * rows of the issues found, page by page, the preview of the page a tap chooses, and Next under
 * them, which goes on to the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectCheckTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // The photo book test's servers serve this class too, and the second test reruns that
        // test's flow.
        PhotoBookTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PhotoBookTest.stopServers();
    }

    @Test
    public void aPosterOfALowResolutionPhotoShowsItsIssueAndGoesOnToTheCart() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // At 200 by 300 pixels the photo is far smaller than the 1800 by 1200 photos used for
        // prints, small enough for the check to report it.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(new File(camera, "IMG_0.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The permission is granted before the activity is built, so the app may read the camera
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        String photosTab = activity.getString(R.string.fotos);
        await("the photos tab", () -> find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && photosTab.contentEquals(v.getText()))).performClick();
        String poster = activity.getString(R.string.pl_product_premium_poster);
        await("the poster tile", () -> {
            // Each poll moves the main looper's clock on by 50 ms, since the tiles are made only
            // some time after the tab shows.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return find(root, ViewTile_PhotoFormat.class, t -> t.isShown() && StartTest.texts(t).contains(poster));
        }).performClick();
        await("the poster's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPoster ? controller.getCurrentUIS() : null);
        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        String next = activity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();

        // Only a dialog that shows and holds the pages list counts as the check, so another dialog
        // that is the latest one is not taken.
        Dialog check = await("the project check", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pages_list) != null ? ShadowDialog.getLatestDialog() : null);
        View window = check.getWindow().getDecorView();
        PosterTest.sRoot = window;
        // the poster's row tells of its photo's low resolution; a tap shows the poster's page
        String lowResolution = activity.getString(R.string.project_issue_image_low_resolution);
        // A row must have a height, so it is laid out on the screen and not just in the tree.
        ViewPageItem row = await("the poster's issue row on the screen", () -> find(PosterOrderTest.laidOut(window), ViewPageItem.class,
                r -> r.isShown() && r.getHeight() > 0 && StartTest.texts(r).contains(lowResolution)));
        // a poster is a product of one page: its row names no page, least of all a book's cover
        assertFalse(StartTest.texts(row).contains(activity.getString(R.string.book_cover)));
        PosterOrderTest.tap(row);
        ImageView preview = check.findViewById(R.id.preview_image);
        // The preview counts only once it shows with a height and draws a PPMPreviewDrawable.
        await("the poster's page in the preview", () -> preview.isShown() && preview.getHeight() > 0 && preview.getDrawable() instanceof PPMPreviewDrawable ? preview : null);
        View nextButton = check.findViewById(R.id.next_button);
        assertTrue("Next is not on the screen", nextButton.isShown() && nextButton.getHeight() > 0);
        PosterOrderTest.tap(nextButton);
        PosterTest.awaitCart(controller);
    }

    @Test
    public void aPhotoBookShowsItsIssuesWithTheirPagesAndGoesOnToTheCart() throws Exception {
        // A fresh instance runs the whole photo book flow, using the servers this class started.
        new PhotoBookTest().aPhotoBookOfTheCameraRollGoesThroughItsEditorIntoTheCart();
        // its check showed, on the screen, the empty pages each with its page's name, and Next
        Context app = RuntimeEnvironment.getApplication();
        List<String> shown = PosterTest.sCheckTexts;
        int row = shown.indexOf(app.getString(R.string.project_issue_on_page, 3));
        // The index must be above 0, so the row before it exists; for page 3, the text right above
        // the page's name must be the empty page issue.
        assertTrue("no row of page 3: " + shown, row > 0 && shown.get(row - 1).equals(app.getString(R.string.project_issue_page_empty)));
        assertTrue(shown.contains(app.getString(R.string.button_next)));
    }
}
