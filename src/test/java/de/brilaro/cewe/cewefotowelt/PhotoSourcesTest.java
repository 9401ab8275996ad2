package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * Prints of photos from the picker's other sources: an album of the device (a folder of its
 * pictures) and a folder of the device's storage opened through the files source, both chosen in
 * one photo selection and ordered into the cart. The album's photos are chosen with "Select all" of
 * the tool bar's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSourcesTest {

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

    private final PrintsOrderTest mPrints = new PrintsOrderTest();

    @Test
    public void photosOfAnAlbumAndOfAStorageFolderArePrinted() throws Exception {
        PrintsOrderTest.photos(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Holiday"), Color.RED, Color.BLUE);
        File storage = Environment.getExternalStorageDirectory();
        PrintsOrderTest.photos(new File(storage, "Trip"), Color.GREEN);
        mPrints.openGlossyPrints();

        IFilePicker albums = openSource(mPrints, R.string.filepicker_adaptersources_albums);
        tapFolder("Holiday");
        await("the album's photos", () -> albums.currentLocationHasFiles() ? albums : null);
        tapSelectAll();
        String two = mPrints.mActivity.getString(R.string.photos_selected, "2");
        // the menu's item acts once the menu is closed, which takes the clock some time
        assertNotNull("the album's photos not chosen", MenuTest.await(() -> mPrints.first(TextView.class, v -> two.contentEquals(v.getText()))));
        // back out of the album and the albums to the sources
        mPrints.mActivity.onBackPressed();
        mPrints.mActivity.onBackPressed();

        IFilePicker files = openSource(mPrints, R.string.filepicker_adaptersources_explorer);
        tapFolder(storage.getName());
        tapFolder("Trip");
        await("the folder's photo", () -> files.currentLocationHasFiles() ? files : null).selectAllInCurrentLocation();
        String three = mPrints.mActivity.getString(R.string.photos_selected, "3");
        await("all three photos chosen", () -> mPrints.first(TextView.class, v -> three.contentEquals(v.getText())));

        assertEquals(3, mPrints.printsToCart().getPrints().size());
    }

    /** Taps the source in the list of sources: the picker that shows it. */
    static IFilePicker openSource(PrintsOrderTest prints, int title) throws Exception {
        String name = prints.mActivity.getString(title);
        ViewAllPhotoSources sources = prints.await("the photo sources", () -> prints.first(ViewAllPhotoSources.class, v -> true));
        prints.await("the source " + name, () -> prints.first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(name))).performClick();
        return prints.await("the picker of " + name, () -> {
            ViewFilePickerExperience picker = prints.first(ViewFilePickerExperience.class, v -> v.getPicker() != null);
            return picker != null ? picker.getPicker() : null;
        });
    }

    /** A finger's tap on the folder the picker shows. */
    private void tapFolder(String name) throws Exception {
        PosterOrderTest.tap(await("the folder " + name, () -> mPrints.first(TextView.class, v -> name.contentEquals(v.getText()))));
    }

    /** A finger's tap on the overflow button of the tool bar shown, then on "Select all" in its menu. */
    private void tapSelectAll() throws Exception {
        UIToolBar bar = await("the tool bar", () -> mPrints.first(UIToolBar.class, v -> true));
        String more = mPrints.mActivity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description);
        MenuTest.tap(await("the tool bar's overflow button", () -> MenuTest.find(bar, View.class, v -> v.isShown() && more.equals(String.valueOf(v.getContentDescription())))));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MenuTest.tap(await("Select all in the tool bar's menu", () -> MenuTest.find(menu.getContentView(), TextView.class, v -> v.isShown() && "Select all".contentEquals(v.getText()))));
    }

    private <T> T await(String what, Supplier<T> found) throws InterruptedException {
        return mPrints.await(what, found);
    }
}
