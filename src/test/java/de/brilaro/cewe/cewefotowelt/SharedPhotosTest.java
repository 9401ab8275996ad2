/*
 * Feeds shared photos to the app as content URIs backed by files in the cache, first in the start
 * intent and then as a new intent to the running activity, and checks that the readable ones land
 * in the received files folder. It then goes through PrintsOrderTest's steps, kept in mPrints, to
 * pick those photos from the received files source, put four prints in the cart and go back to the
 * photo choice. Local order and content servers run for the class.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * Photos shared from another app: three of them (and one the other app can't give) as the app's
 * start intent, one more shared with the running app; they are imported into the folder of
 * received files, told of, listed by the picker's "Received files" and printed from there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPhotosTest {

    /**
     * The authority of the content URIs built by shared().
     */
    private static final String OTHER_APP = "org.example.gallery.photos";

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

    /**
     * Its helpers and activity carry the run; its mActivity is read only after start() has run.
     */
    private final PrintsOrderTest mPrints = new PrintsOrderTest();
    /** The photos of the other app. */
    private File mOtherApp;

    @Test
    public void sharedPhotosArePrintedFromTheReceivedFiles() throws Exception {
        // Must be set before shared() is called, since each URI's file is looked up in this
        // folder.
        mOtherApp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other-app");
        // Four photos in four colors are written into the other app's folder.
        PrintsOrderTest.photos(mOtherApp, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        // Four URIs, one of them gone.jpg, which has no file, in a single ACTION_SEND_MULTIPLE
        // start intent.
        Intent three = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(shared("IMG_0.jpg"), shared("IMG_1.jpg"), shared("gone.jpg"), shared("IMG_2.jpg"))));
        ActivityController<ActivityCeweFotowelt> app = mPrints.start(three);
        String told = mPrints.mActivity.getString(R.string.external_photos_message);
        // Every shown dialog is searched, not only the latest, for one showing the import message.
        assertNotNull("the import of the start intent's photos was not told", MenuTest.await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && MenuTest.find(d.getWindow().getDecorView(), TextView.class, t -> told.contentEquals(t.getText())) != null)
                .findFirst().orElse(null)));
        // A single ACTION_SEND reaches the running activity through newIntent, as a share while
        // the app is open.
        app.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared("IMG_3.jpg")));
        // The received folder lies under external storage, inside the projects folder of the app's
        // specifics, at share/fotos.
        File received = new File(Environment.getExternalStorageDirectory(), AppLibSpecificsFactory.getAppSpecifics().getProjectsFolder() + "/share/fotos");
        // the photo that the other app can't give is left out
        mPrints.await("the four photos imported", () -> received.list() != null && received.list().length == 4 ? received : null);

        mPrints.openGlossyPrintsOfStartedApp();
        // The source is opened by its received files caption.
        IFilePicker picker = PhotoSourcesTest.openSource(mPrints, R.string.filepicker_sources_receivedfiles);
        mPrints.await("the received photos", () -> picker.currentLocationHasFiles() ? picker : null).selectAllInCurrentLocation();
        // The count is passed to photos_selected as the string 4; the screen must show that exact
        // text once all are chosen.
        String four = mPrints.mActivity.getString(R.string.photos_selected, "4");
        mPrints.await("the four received photos chosen", () -> mPrints.first(TextView.class, v -> four.contentEquals(v.getText())));
        // What printsToCart returns must hold four prints, one for each received photo.
        assertEquals(4, mPrints.printsToCart().getPrints().size());
        // back from the cart: the received files, their four photos framed
        mPrints.backToThePhotoChoice(3, mPrints.mActivity.getString(R.string.filepicker_sources_receivedfiles), 4);
    }

    /** The other app's content URI of its photo; the app reads it through the content resolver, and one that is gone fails to read. */
    private Uri shared(String name) {
        Uri uri = Uri.parse("content://" + OTHER_APP + "/photos/" + name);
        File photo = new File(mOtherApp, name);
        // The supplier runs each time the resolver opens the URI, so every open gets a new stream
        // on the file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(photo);
            } catch (FileNotFoundException gone) {
                // For a missing file the open itself succeeds, and the stored
                // FileNotFoundException is thrown on the first read, so the failure shows up while
                // the app reads.
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw gone;
                    }
                };
            }
        });
        return uri;
    }
}
