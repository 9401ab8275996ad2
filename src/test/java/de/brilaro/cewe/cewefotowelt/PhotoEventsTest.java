package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicExperienceVert;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The photo events of the device's camera photos: two trips (four geotagged photos in Paris, four
 * in Rome) and a photo of its own without EXIF; the picker's "Top events" lists the trips named
 * after their places (the photo without EXIF in the trip of its file's last change), and two
 * photos that the user taps in one become prints in the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEventsTest {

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
    public void theTripsOfTheCameraPhotosArePrinted() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        PrintsOrderTest.photos(camera, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.BLACK, Color.WHITE);
        for (int i = 0; i < 8; i++) {
            // a morning in Paris in May, one in Rome in August, a photo every quarter of an hour
            ExifInterface exif = new ExifInterface(new File(camera, "IMG_" + i + ".jpg").getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, String.format(Locale.ROOT, "%s 10:%02d:00", i < 4 ? "2024:05:10" : "2024:08:20", i % 4 * 15));
            exif.setLatLong(i < 4 ? 48.8566 + i * 0.001 : 41.9028 + i * 0.001, i < 4 ? 2.3522 : 12.4964);
            exif.saveAttributes();
        }
        // the photo without EXIF was last changed in the morning in Paris
        long changed = new GregorianCalendar(2024, Calendar.MAY, 10, 11, 0).getTimeInMillis();
        new File(camera, "IMG_8.jpg").setLastModified(changed);
        mPrints.openGlossyPrints();
        String topEvents = mPrints.mActivity.getString(R.string.vfs_topevents);
        ViewAllPhotoSources sources = mPrints.await("the photo sources", () -> mPrints.first(ViewAllPhotoSources.class, v -> true));
        mPrints.await("the source " + topEvents, () -> mPrints.first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(topEvents))).performClick();

        // the list of events is looked at as it is laid out: a new layout makes its tiles load again
        View root = mPrints.mActivity.getWindow().getDecorView();
        mPrints.await("the trip to Rome", () -> MenuTest.find(root, ViewMaicEvent.class, v -> v.isShown() && StartTest.texts(v).containsAll(List.of("Rome", "20 August 2024"))));
        String five = mPrints.mActivity.getString(R.string.maic_event_x_elements, 5);
        mPrints.await("the trip to Paris with the photo without EXIF", () -> MenuTest.find(root, ViewMaicEvent.class, v -> v.isShown() && StartTest.texts(v).containsAll(List.of("Paris", five)))).performClick();
        ViewMaicExperienceVert trip = mPrints.await("the photos of the trip", () -> MenuTest.find(root, ViewMaicExperienceVert.class, View::isShown));
        // the user taps the first two photos of the trip
        List<ViewImage2> photos = mPrints.await("two photos of the trip", () -> {
            List<ViewImage2> shown = new ArrayList<>();
            StartTest.collect(trip, ViewImage2.class, shown);
            shown.removeIf(v -> !v.isShown() || v.getHeight() == 0);
            return shown.size() >= 2 ? shown : null;
        });
        PosterOrderTest.tap(photos.get(0));
        PosterOrderTest.tap(photos.get(1));
        String two = mPrints.mActivity.getString(R.string.photos_selected, "2");
        mPrints.await("the two photos chosen", () -> MenuTest.find(root, TextView.class, v -> two.contentEquals(v.getText())));
        assertEquals(2, mPrints.printsToCart().getPrints().size());
    }
}
