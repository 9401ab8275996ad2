/*
 * Drives the app through making a phone case against local order, content and case catalogue
 * servers, by finding views in the live hierarchy and clicking them as a user would. Each step
 * goes through await, which advances the main looper in 50 ms steps and retries a finder until it
 * yields something, so that delayed and network-bound work can finish. first measures and lays out
 * the window before each search. Activities the app starts are built from their recorded intents,
 * and results are fed back into the main activity by hand. screen renders a view tree into a PNG.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.applib_mobilecase.WCIFactory;
import de.brilaro.applib_mobilecase.device_selection.DeviceSelectionActivity;
import de.brilaro.applib_mobilecase.mobilecase_editor.ActivityCaseEditor;
import de.brilaro.applib_mobilecase.mobilecase_editor.ViewCaseEditor;
import de.brilaro.applib_mobilecase.mobilecase_overview.UIS_MobileCaseOverview;
import de.brilaro.applib_mobilecase.photo_selection.UIS_MobileCasePhotoselection;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.cases.CWProjectCase;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.AdapterCaseCategories;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.AdapterCaseVariants;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.ViewCaseCategoryHeader;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import wci.CaseCatalogueServer;
import xtci.OrderServer;

/**
 * A phone case as a user makes one from the start: the Phone cases tab, another device chosen
 * from the phone case service, a case product of it, one of its variants, a photo of the camera
 * roll, the overview, the case editor with the photo, and the case into the cart. The overview
 * and the editor go to target/case-overview.png and target/case-editor.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCaseTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;
    private static CaseCatalogueServer sCases;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        sCases = CaseCatalogueServer.start(0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
        System.setProperty(WCIFactory.PROPERTY_URL, sCases.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
        sCases.close();
    }

    ActivityCeweFotowelt mActivity;

    @Test
    public void aCaseWithAPhotoOfTheCameraRollGoesIntoTheCart() throws Exception {
        // A green 1200 x 1800 JPEG in DCIM/Camera gives the camera roll source one photo to offer.
        // The storage permission is granted before the app starts.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Bitmap photo = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(new File(camera, "IMG_0.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        String cases = mActivity.getString(R.string.startscreen_tile_mobilecases);

        await("the phone cases tab", () -> first(TextView.class, v -> v.hasOnClickListeners() && cases.contentEquals(v.getText()))).performClick();
        // the device: the user changes the one found to another of the phone case service
        await("the change device header", () -> first(ViewCaseCategoryHeader.class, v -> v.hasOnClickListeners())).performClick();
        // Peeking leaves the intent in place. The selection activity is built from it, and its
        // result is later sent back with the same intent so the main activity can match it to its
        // request.
        ShadowActivity.IntentForResult choose = await("the device selection's start", () -> shadowOf(mActivity).peekNextStartedActivityForResult());
        DeviceSelectionActivity selection = Robolectric.buildActivity(DeviceSelectionActivity.class, choose.intent).setup().get();
        View selectionRoot = selection.getWindow().getDecorView();
        // Typing S23 filters the suggestions. Only a suggestion whose texts are exactly the
        // device's name is taken, so a longer model name that contains it doesn't match.
        String device = "Samsung Galaxy S23";
        ((EditText) await("the device search field", () -> first(selectionRoot, EditText.class, v -> true))).setText("S23");
        await("the suggestion " + device, () -> first(selectionRoot, View.class, v -> v.hasOnClickListeners()
                && StartTest.texts(v).equals(List.of(device)))).performClick();
        await("the apply button", () -> first(selectionRoot, View.class, v -> v.getId() == R.id.device_selection_apply && v.isEnabled())).performClick();
        // Apply must finish the selection with a result. receiveResult then hands that code and
        // intent to the main activity as if the selection had returned.
        assertTrue("the device selection stays open", selection.isFinishing());
        shadowOf(mActivity).receiveResult(choose.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        String showing = mActivity.getString(R.string.mc_showing_models_for, device);
        // the chosen device's case products
        await("the products of " + device, () -> StartTest.texts(mActivity.getWindow().getDecorView()).contains(showing) ? true : null);
        // Case products and their variants both show as article tiles, and the adapter of the
        // tile's parent list tells them apart: first a category tile, then, on the next screen, a
        // variant tile.
        await("a case product", () -> first(ViewTileArticle.class, t -> t.getParent() instanceof RecyclerView
                && ((RecyclerView) t.getParent()).getAdapter() instanceof AdapterCaseCategories && t.hasOnClickListeners())).performClick();
        await("a variant", () -> first(ViewTileArticle.class, t -> t.getParent() instanceof RecyclerView
                && ((RecyclerView) t.getParent()).getAdapter() instanceof AdapterCaseVariants && t.hasOnClickListeners())).performClick();
        await("the photo selection", () -> ui() instanceof UIS_MobileCasePhotoselection ? ui() : null);
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> first(ViewAllPhotoSources.class, v -> true));
        // Only a direct child of the sources view whose texts include the camera roll name is
        // taken. That is the whole source entry rather than a text view nested inside it.
        await("the camera folder source", () -> first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        // The picker can exist before the folder's files are listed. Waiting until its current
        // location has files makes the select-all below take the photo.
        ViewFilePickerExperience photos = await("the camera folder's photos", () -> first(ViewFilePickerExperience.class,
                v -> v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
        photos.getPicker().selectAllInCurrentLocation();
        tapNext(UIS_MobileCasePhotoselection.class);
        await("the case overview", () -> ui() instanceof UIS_MobileCaseOverview ? ui() : null);
        screen("target/case-overview.png");

        await("the edit button", () -> first(View.class, v -> v.getId() == R.id.mco_preview_edit_button)).performClick();
        Intent editor = await("the case editor's start", () -> shadowOf(mActivity).getNextStartedActivity());
        ActivityCaseEditor edit = Robolectric.buildActivity(ActivityCaseEditor.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        screen(edit.getWindow().getDecorView(), "target/case-editor.png");
        // The editor view is the first child of the activity's content, and a set user image id
        // shows that the chosen photo reached it. The done click then goes to the button inside
        // done's compound view.
        ViewCaseEditor caseEditor = (ViewCaseEditor) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull("the case editor shows no photo", caseEditor.getUserImageId());
        edit.findViewById(R.id.case_editor_button_done).findViewById(R.id.image_text_button_button).performClick();
        assertTrue("the case editor stays open after done", edit.isFinishing());

        // the overview drops a tap within 500 ms of the one before (its debounce lock, shared with
        // the edit button); a user's way through the editor takes longer than that
        Thread.sleep(600);
        tapNext(UIS_MobileCaseOverview.class);
        await("the cart", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);
        // Exactly one order must be in the cart. Its project, loaded by content id, must have the
        // device chosen in the selection, not the one found at first.
        List<Order> inCart = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        CWProjectCase project = (CWProjectCase) AbsApplicationCewe.getOrLoadWorkingProject(mActivity, inCart.get(0).getContentId());
        assertEquals(device, project.getModel().get().getDeviceMarketingName());
    }

    private void screen(String file) throws Exception {
        screen(mActivity.getWindow().getDecorView(), file);
    }

    private static void screen(View root, String file) throws Exception {
        // Exact 1080 x 1920 specs give every capture the same size whatever the emulated screen.
        // The visible texts are printed next to the file name.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file + ": " + StartTest.texts(root));
    }

    /**
     * The current screen state that the app's UI controller keeps for this activity; checks on it
     * tell which step of the flow is showing.
     */
    private AbsUserInterfaceState<?, ?> ui() {
        return UIController.getInstance(mActivity).getCurrentUIS();
    }

    /** Taps the next button of the screen once the screen shows it enabled. */
    private void tapNext(Class<?> screen) throws Exception {
        // The button is searched for only while the given screen is current, so a next button left
        // over from the screen before isn't tapped. Either of the two next ids counts, if the view
        // is enabled.
        View next = await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(ui()) ? first(View.class,
                v -> (v.getId() == R.id.next_button || v.getId() == R.id.next_button_icon) && v.isEnabled()) : null);
        next.performClick();
    }

    /** The first view shown of the type that the test accepts. */
    private <T extends View> T first(Class<T> type, Predicate<T> accepts) {
        return first(mActivity.getWindow().getDecorView(), type, accepts);
    }

    private static <T extends View> T first(View root, Class<T> type, Predicate<T> accepts) {
        // Measure and layout run before each search, so lists lay out their item views and newly
        // added views get a size. This uses the same 1080 x 1920 frame as screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<T> views = new ArrayList<>();
        StartTest.collect(root, type, views);
        // Views are checked in the order StartTest.collect gathers them. The first one shown that
        // the predicate accepts is returned, and null tells await to try again.
        for (T v : views) {
            if (v.isShown() && accepts.test(v)) {
                return v;
            }
        }
        return null;
    }

    /** Lets the app run until what is waited for is there. */
    private <T> T await(String what, Supplier<T> found) throws InterruptedException {
        // Gives up after 120 s of wall time.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            // the clock runs, so that what the app posts with a delay runs too
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = found.get();
            if (t != null) {
                return t;
            }
            // The real sleep lets background threads, such as calls to the local servers, get on
            // between rounds.
            Thread.sleep(50);
        }
        // On timeout the failure reports the current screen state, its texts, the texts of any
        // dialog showing, and the next started activity. That activity is only peeked, so the
        // queue stays as it is.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fail("not there: " + what + "; the screen " + ui() + " shows " + StartTest.texts(mActivity.getWindow().getDecorView())
                + (d != null && d.isShowing() ? "; a dialog shows " + StartTest.texts(d.getWindow().getDecorView()) : "")
                + "; started " + shadowOf(mActivity).peekNextStartedActivity());
        return null;
    }
}
