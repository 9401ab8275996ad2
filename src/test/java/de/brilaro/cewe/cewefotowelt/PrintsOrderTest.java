package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.UIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.UIS_EditPrint;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.ViewTile_PhotoFormat;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * Ordering prints as a user does from the start: the Photos tab's glossy prints tile, the photos
 * of the device's camera folder, the settings for all prints, the list of prints, then the cart,
 * which holds the prints with their price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintsOrderTest {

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

    ActivityCeweFotowelt mActivity;
    ActivityController<ActivityCeweFotowelt> mStarted;

    @Test
    public void glossyPrintsOfTwoPhotosGoIntoTheCart() throws Exception {
        photos(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), Color.RED, Color.BLUE);
        openGlossyPrints();
        chooseAllOfTheCameraRoll();
        CWProjectAbstractPrints project = printsToCart();
        assertEquals(2, project.getPrints().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void glossyPrintsKeepTheirPaperAndOneIsEditedToThreeCopies() throws Exception {
        photos(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), Color.RED, Color.BLUE);
        openGlossyPrints();
        chooseAllOfTheCameraRoll();
        tapNext(UIS_Photoselection.class);
        // the tile's glossy 10 x 15 at the tile's price, 0.14 € a print
        await("the tile's format at its price", () -> ui() instanceof UIS_SettingsForAllPrints && StartTest.texts(ui().getView()).contains("10 x 15")
                ? first(TextView.class, v -> v.getId() == R.id.price && v.getText().toString().contains("0.28")) : null);
        // another format of the glossy paper: a finger's tap on the format row opens the sheet of formats
        MenuTest.tap((View) first(TextView.class, v -> "10 x 15".contentEquals(v.getText())).getParent());
        MenuTest.tap(await("the glossy 13 x 18 in the opened sheet", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            TextView format = first(TextView.class, v -> v.hasOnClickListeners() && "13 x 18".contentEquals(v.getText()));
            return format != null && BottomSheetBehavior.from((View) format.getParent()).getState() == BottomSheetBehavior.STATE_EXPANDED ? format : null;
        }));
        tapNext(UIS_SettingsForAllPrints.class);
        UIS_PrintList<?, ?> list = (UIS_PrintList<?, ?>) await("the list of the prints", () -> ui() instanceof UIS_PrintList ? ui() : null);
        assertEquals("7007", list.getProject().getPrints().get(0).articleId().get());

        // the first print, three copies
        await("the first print", () -> first(RecyclerView.class, v -> v.getChildCount() == 2)).getChildAt(0).performClick();
        await("the print's copies", () -> ui() instanceof UIS_EditPrint ? first(TextView.class, v -> "1 copy".contentEquals(v.getText())) : null);
        ((View) first(TextView.class, v -> "1 copy".contentEquals(v.getText())).getParent()).performClick();
        first(TextView.class, v -> v.hasOnClickListeners() && "+".contentEquals(v.getText())).performClick();
        first(TextView.class, v -> v.hasOnClickListeners() && "+".contentEquals(v.getText())).performClick();
        tapNext(UIS_EditPrint.class);
        await("the list with four prints at 0.35 €", () -> ui() instanceof UIS_PrintList
                ? first(TextView.class, v -> v.getText().toString().contains("1.40")) : null);
        assertNotNull(first(TextView.class, v -> v.getText().toString().contains("3 copies")));

        tapNext(UIS_PrintList.class);
        await("the cart", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);
        List<Order> inCart = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders();
        CWProjectAbstractPrints project = (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(mActivity, inCart.get(0).getContentId());
        assertEquals("7007", project.getPrints().get(1).articleId().get());
        assertEquals(3, (int) project.getPrints().get(0).quantity().get());
    }

    /**
     * Back from the list of prints and from the cart to the photo choice, by finger taps
     * and the back key: the camera roll with its title and the prints' photos framed; a photo added
     * there, and one taken out, is what the next screens and the cart hold.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void backToThePhotoChoiceItsPhotosAreFramedAndChanged() throws Exception {
        photos(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), Color.RED, Color.BLUE);
        openGlossyPrints();
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> first(ViewAllPhotoSources.class, v -> true));
        MenuTest.tap(await("the camera folder source", () -> first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))));
        MenuTest.tap(await("the camera folder's photos", () -> shownPhotos().size() == 2 ? shownPhotos() : null).get(0));
        // from the list of prints back (twice) to the photo choice: the photo left out added
        toTheList(1);
        MenuTest.tap(backToThePhotoChoice(2, cameraRoll, 1).stream().filter(v -> !v.isSelected()).findFirst().get());
        // from the cart back (three times): one taken out
        toTheCart(2);
        MenuTest.tap(backToThePhotoChoice(3, cameraRoll, 2).get(0));
        List<Order> inCart = toTheCart(1);
        assertEquals(1, ((CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(mActivity, inCart.get(0).getContentId())).getPrints().size());
    }

    /** By the back key to the photo choice: the source's title, its photos with those of the prints framed. */
    List<ViewImage2> backToThePhotoChoice(int backKeys, String title, int prints) throws Exception {
        View root = mActivity.getWindow().getDecorView();
        for (int i = 0; i < backKeys; i++) {
            StartTest.backKey(root);
        }
        await("the source's title", () -> ui() instanceof UIS_Photoselection && StartTest.texts(first(UIToolBar.class, v -> true)).contains(title) ? root : null);
        return await("the prints' photos framed", () -> shownPhotos().stream().filter(View::isSelected).count() == prints ? shownPhotos() : null);
    }

    /** The photos chosen, by finger taps on Next, through the list of their prints to the cart: its orders. */
    List<Order> toTheCart(int prints) throws Exception {
        toTheList(prints);
        tapNextOf(UIS_PrintList.class);
        await("the cart", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);
        return AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders();
    }

    /** The photos chosen, by finger taps on Next, through the settings for all prints to the list of their prints. */
    void toTheList(int prints) throws Exception {
        await(prints + " photos chosen", () -> first(TextView.class, v -> mActivity.getString(R.string.photos_selected, prints).contentEquals(v.getText())));
        tapNextOf(UIS_Photoselection.class);
        tapNextOf(UIS_SettingsForAllPrints.class);
        assertEquals(prints, ((UIS_PrintList<?, ?>) await("the list of prints", () -> ui() instanceof UIS_PrintList ? ui() : null)).getProject().getPrints().size());
    }

    /** The photos that the picker shows. */
    List<ViewImage2> shownPhotos() {
        List<ViewImage2> photos = new ArrayList<>();
        StartTest.collect(first(ViewFilePickerExperience.class, v -> true), ViewImage2.class, photos);
        photos.removeIf(v -> !v.isShown());
        return photos;
    }

    /** A finger's tap on the next button of the screen once the screen shows it enabled. */
    void tapNextOf(Class<?> screen) throws Exception {
        MenuTest.tap(await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(ui()) ? first(TextView.class,
                v -> v.getId() == R.id.next_button && v.isEnabled()) : null));
    }

    /** The camera roll among the photo sources, and the picker's "select all" on its photos. */
    void chooseAllOfTheCameraRoll() throws Exception {
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> first(ViewAllPhotoSources.class, v -> true));
        await("the camera folder source", () -> first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        ViewFilePickerExperience photos = await("the camera folder's photos", () -> first(ViewFilePickerExperience.class,
                v -> v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
        photos.getPicker().selectAllInCurrentLocation();
    }

    /** Photos of the colours in the folder, as a camera writes them. */
    static void photos(File folder, int... colours) throws Exception {
        folder.mkdirs();
        for (int i = 0; i < colours.length; i++) {
            Bitmap photo = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            try (OutputStream out = new FileOutputStream(new File(folder, "IMG_" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** The app started with the device's photos allowed, its Photos tab and the glossy prints' photo selection. */
    void openGlossyPrints() throws Exception {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openGlossyPrintsOfStartedApp();
    }

    /** The app started by the intent, with the device's photos allowed. */
    ActivityController<ActivityCeweFotowelt> start(Intent intent) {
        // the user let the app see the device's photos
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
        ActivityController<ActivityCeweFotowelt> started = Robolectric.buildActivity(ActivityCeweFotowelt.class, intent).setup();
        mStarted = started;
        mActivity = started.get();
        return started;
    }

    /** The started app's Photos tab and the glossy prints' photo selection. */
    void openGlossyPrintsOfStartedApp() throws Exception {
        String glossy = mActivity.getString(R.string.glossy);
        String photosTab = mActivity.getString(R.string.fotos);
        await("the photos tab", () -> first(TextView.class, v -> v.hasOnClickListeners() && photosTab.contentEquals(v.getText()))).performClick();

        // the page checks every 250 ms whether it is shown, and makes its tiles only then: the clock goes on
        await("the glossy prints tile", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return first(ViewTile_PhotoFormat.class, t -> StartTest.texts(t).stream().anyMatch(text -> text.startsWith(glossy)));
        }).performClick();
        await("the photo selection", () -> ui() instanceof UIS_Photoselection ? ui() : null);
    }

    /** The photos chosen, through the settings for all prints and the list of prints into the cart: the project in the cart. */
    CWProjectAbstractPrints printsToCart() throws Exception {
        tapNext(UIS_Photoselection.class);
        await("the price of the prints' format", () -> ui() instanceof UIS_SettingsForAllPrints
                ? first(TextView.class, v -> v.getId() == R.id.price && v.length() > 0) : null);
        tapNext(UIS_SettingsForAllPrints.class);
        tapNext(UIS_PrintList.class);
        await("the cart", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);

        await("the price of the prints in the cart", () -> StartTest.texts(ui().getView()).stream()
                .filter(t -> t.matches(".*\\d+[.,]\\d\\d.*")).findFirst().orElse(null));
        List<Order> inCart = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        return (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(mActivity, inCart.get(0).getContentId());
    }

    AbsUserInterfaceState<?, ?> ui() {
        return UIController.getInstance(mActivity).getCurrentUIS();
    }

    /** Taps the next button of the screen once the screen shows it enabled. */
    void tapNext(Class<?> screen) throws Exception {
        await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(ui()) ? first(TextView.class,
                v -> v.getId() == R.id.next_button && v.isEnabled()) : null).performClick();
    }

    /** The first view shown of the type that the test accepts. */
    <T extends View> T first(Class<T> type, Predicate<T> accepts) {
        View root = mActivity.getWindow().getDecorView();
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

    /** Lets the app run until what is waited for is there. */
    <T> T await(String what, Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        fail("not there: " + what + "; the screen " + ui() + " shows " + StartTest.texts(mActivity.getWindow().getDecorView()));
        return null;
    }
}
