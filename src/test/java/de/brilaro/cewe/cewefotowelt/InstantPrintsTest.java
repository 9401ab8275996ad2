/*
 * Drives the app through a whole instant prints order under Robolectric, against two servers
 * started once for the class, and checks what ends up in the cart. The test writes two photos into
 * the camera folder, grants storage and location permissions and places the device at a fixed GPS
 * position. It then launches the activity and taps through the start page, the store dialog, the
 * photo selection and three next buttons. Each step goes through await, which advances the main
 * looper's clock until a supplier finds its view or screen. The suppliers search with first, which
 * lays the window out before looking, and read the current screen through ui().
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.UIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * Instant prints as a user orders them from the start: the start screen's instant prints page,
 * the store picker (the stores of the order service near where the device is), a store with its
 * prices, the photos of the camera folder, then the cart, which holds them at the store's price
 * (2 x 0.29 EUR).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstantPrintsTest {

    /**
     * Shared by the whole class: started in startServers before any test and closed in stopServers
     * after the last one.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        // mkdirs lets the served folder exist even on a clean build; it returns false, harmlessly,
        // when the folder is already there.
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        // The app reads these system properties to find its order service and online assets, so
        // they must be set before the activity is built in the test.
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
        // the store picker checks the connection on this machine
        System.setProperty("connectivity.check.url", sContent.getUrl() + "/");
    }

    @AfterClass
    public static void stopServers() {
        // Both servers are closed here, once, after every test of the class has run.
        sOrders.close();
        sContent.close();
    }

    /**
     * Set by the test when the activity is built; ui, tapNext and await read it, so none of them
     * may run before that.
     */
    private ActivityCeweFotowelt mActivity;

    @Test
    public void instantPrintsOfAStoreNearOldenburgGoIntoTheCart() throws Exception {
        // Robolectric's external storage gives DCIM/Camera, the folder the photo picker's camera
        // roll source lists.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // Writes IMG_0.jpg in red and IMG_1.jpg in blue, each 1800 by 1200, so the order later
        // holds exactly two prints with different content.
        for (int i = 0; i < 2; i++) {
            Bitmap photo = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (OutputStream out = new FileOutputStream(new File(camera, "IMG_" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow before launch, so the app finds these permissions
        // already held instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId(),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device is in Oldenburg
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled before simulateLocation, otherwise the simulated fix is not
        // delivered to the app's location requests.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.1435);
        here.setLongitude(8.2146);
        // Stamps the fix with the current time so it is not treated as an old location.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, so its window and
        // decor view exist for the searches below.
        mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        String instant = mActivity.getString(R.string.st_tile_title_instantprint);
        String select = mActivity.getString(R.string.st_tile_photos_instant_btn_select);
        // Matches on the tile title text, and only on a TextView with a click listener, because
        // the same title may also appear in text that cannot be tapped.
        await("the instant prints tab", () -> first(mActivity.getWindow().getDecorView(), TextView.class,
                v -> v.hasOnClickListeners() && instant.contentEquals(v.getText()))).performClick();
        await("the instant prints button", () -> first(mActivity.getWindow().getDecorView(), Button.class,
                v -> select.contentEquals(v.getText()))).performClick();

        // Waits both for a dialog to open and for its list to be filled; an empty list means the
        // stores have not arrived yet, so the supplier keeps returning null.
        ListView stores = await("the stores near Oldenburg", () -> ShadowDialog.getLatestDialog() == null ? null
                : first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, l -> l.getCount() > 0));
        assertEquals("the nearest store", "Photo store Oldenburg", StartTest.texts(stores).get(0));
        // Position 0 is the store just checked to be the Oldenburg one.
        stores.performItemClick(stores.getChildAt(0), 0, 0);
        // Taken right after the click, so the button search stays in the dialog that shows the
        // chosen store and its prices.
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Uses the same select label as the start page button, but also requires the button to be
        // enabled, since it can only be used once the store's data is loaded.
        await("the store's button", () -> first(dialogRoot, Button.class, b -> b.isEnabled() && select.contentEquals(b.getText()))).performClick();

        await("the photo selection", () -> ui() instanceof UIS_Photoselection ? ui() : null);
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> first(mActivity.getWindow().getDecorView(), ViewAllPhotoSources.class, v -> true));
        // Only a direct child of the sources view counts, so a nested label with the camera roll
        // text is not clicked in place of its row.
        await("the camera folder source", () -> first(mActivity.getWindow().getDecorView(), View.class,
                v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        // Waits until the picker exists and has listed files for the opened location, because
        // selecting earlier would select nothing.
        ViewFilePickerExperience photos = await("the camera folder's photos", () -> first(mActivity.getWindow().getDecorView(), ViewFilePickerExperience.class,
                v -> v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
        photos.getPicker().selectAllInCurrentLocation();
        // Each tapNext first waits for the named screen, so the taps happen in this order: photo
        // selection, settings for all prints, then print list.
        tapNext(UIS_Photoselection.class);
        tapNext(UIS_SettingsForAllPrints.class);
        tapNext(UIS_PrintList.class);
        await("the cart", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);
        // Two prints at 0.29 each give 0.58. startsWith lets any currency sign or other text after
        // the number pass, while a sum still being computed keeps the wait going.
        await("the price of the prints in the cart", () -> StartTest.texts(ui().getView()).stream().anyMatch(t -> t.startsWith("0.58")) ? ui() : null);
        List<Order> inCart = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        // The cart order keeps only a content id; the working project behind it is loaded through
        // that id to check its prints and store.
        CWProjectAbstractPrints project = (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(mActivity, inCart.get(0).getContentId());
        assertEquals(2, project.getPrints().size());
        // The cast above only needs the abstract type, so the concrete project type is checked
        // separately.
        assertTrue("no instant prints in the cart", project instanceof CWProjectOMSPrints);
        assertEquals("Oldenburg", UtilStoreLocation.getStoreLocation(project).getCity().getValue());
    }

    /**
     * Read anew on each call, so suppliers inside await see whichever screen the controller has
     * switched to meanwhile.
     */
    private AbsUserInterfaceState<?, ?> ui() {
        return UIController.getInstance(mActivity).getCurrentUIS();
    }

    /**
     * Returns null until the current screen is of the given class, so a next button left over from
     * the previous screen is never clicked.
     */
    private void tapNext(Class<?> screen) throws Exception {
        await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(ui()) ? first(mActivity.getWindow().getDecorView(), TextView.class,
                v -> v.getId() == R.id.next_button && v.isEnabled()) : null).performClick();
    }

    /**
     * Measures and lays out the root at exactly 1080 by 1920 before each search, so isShown and
     * view sizes reflect the current view tree. It returns the first view in the list gathered by
     * StartTest.collect that is shown and passes the predicate, or null.
     */
    private static <T extends View> T first(View root, Class<T> type, Predicate<T> accepts) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<T> views = new ArrayList<>();
        StartTest.collect(root, type, views);
        for (T v : views) {
            if (v.isShown() && accepts.test(v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Polls for up to 120 000 ms, that is two minutes. Each round moves the main looper's clock by
     * 50 ms and runs what falls due, then sleeps 50 ms of real time so other threads can progress.
     */
    private <T> T await(String what, Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock goes on, so that pages slide and views fade in
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        // On timeout the failure message names what was awaited, the current screen and its texts,
        // plus the latest dialog's texts if it is showing; fail throws, so the return below is
        // never reached.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        fail("not there: " + what + "; the screen " + ui() + " shows " + StartTest.texts(mActivity.getWindow().getDecorView())
                + (d != null && d.isShowing() ? "; the dialog shows " + StartTest.texts(d.getWindow().getDecorView()) : ""));
        return null;
    }
}
