package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;
import de.brilaro.cewe.applib.core.sources.SourceOnlineAssets;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.ViewRefinementSelectionTile;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.applib_book.AutogeneratorPhotoselection.UIS_AutogeneratorPhotoselection;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentStylePB_V2;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentTitlePB;
import de.brilaro.cewe.applib_book.autogenerator.UIS_AutoGenConfigurePages;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.SelectionStatePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * A photo book as a user makes it from the start: the photo book page's A4 hardcover, the
 * photos of the device's camera folder, the title, a design style of the content server, the
 * pages; the editor shows the book, a page pair is added and removed, and the book goes into
 * the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBookTest {

    static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/book-content");
        // the content server's design style catalogue, its one style and the style's preview
        write(new File(served, "designstyles/index.xml"), "<designstyles><style id=\"125105\" name=\"Travel\" tags=\"travel\"/></designstyles>");
        write(new File(served, "designstyles/125105.xml"), "<designstyle id=\"125105\" name=\"Travel\"><ruleset name=\"default\"/>"
                + "<orientation type=\"PORTRAIT\" layouts=\"A4-portrait\"/><preview file=\"portrait_cover.png\"/></designstyle>");
        BufferedImage preview = new BufferedImage(105, 148, BufferedImage.TYPE_INT_RGB);
        new File(served, "designstyles/125105").mkdirs();
        ImageIO.write(preview, "png", new File(served, "designstyles/125105/portrait_cover.png"));
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    ActivityCeweFotowelt mActivity;
    /** The colours of the camera roll's three photos. */
    int[] mColours = {Color.RED, Color.BLUE, Color.GREEN};

    /**
     * From the start to the editor of an A4 hardcover book of three camera-roll photos (of
     * {@link #mColours}) in the content server's design style.
     */
    UIS_EditorPhotobook openEditor() throws Exception {
        return openEditor(null);
    }

    /**
     * As {@link #openEditor()}, with the cover refinement of the label chosen in the title step
     * (none for null).
     */
    UIS_EditorPhotobook openEditor(String refinement) throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (int i = 0; i < mColours.length; i++) {
            Bitmap photo = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(mColours[i]);
            try (OutputStream out = new FileOutputStream(new File(camera, "IMG_" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        openPhotoChoice();
        View root = mActivity.getWindow().getDecorView();
        UIController<?> controller = UIController.getInstance(mActivity);
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> find(root, ViewAllPhotoSources.class, View::isShown));
        await("the camera folder source", () -> find(sources, View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        ViewFilePickerExperience photos = await("the camera folder's photos", () -> find(root, ViewFilePickerExperience.class,
                v -> v.isShown() && v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
        photos.getPicker().selectAllInCurrentLocation();
        tapNext(UIS_AutogeneratorPhotoselection.class);
        // offline (the internet check has no answer here) the style chooser lists the styles in
        // the cache, which the app fetches from the content server in the background at its start
        DLCManager content = AbsApplicationCewe.getCeweResources(mActivity).getDlcManager();
        await("the design style's preview in the cache", () -> content.getDesignStylePreview("125105", "portrait_cover.png"));
        if (refinement != null) {
            // the tiles come one by one, the choice of none last
            String none = mActivity.getString(R.string.refinement_option_none);
            await("the cover refinements", () -> controller.getCurrentUIS() instanceof UIS_AssistentTitlePB
                    ? find(root, ViewRefinementSelectionTile.class, t -> t.isShown() && StartTest.texts(t).contains(none)) : null);
            MenuTest.tap(find(root, ViewRefinementSelectionTile.class, t -> t.isShown() && StartTest.texts(t).contains(refinement)));
            // the refinement is printed on the title
            find(root, EditText.class, View::isShown).setText("Summer");
        }
        // the title step's next, as a finger taps it
        MenuTest.tap(await("the next button of the title step", () -> controller.getCurrentUIS() instanceof UIS_AssistentTitlePB
                ? find(root, TextView.class, v -> v.getId() == R.id.next_button && v.isShown() && v.isEnabled()) : null));
        await("the design style's preview", () -> controller.getCurrentUIS() instanceof UIS_AssistentStylePB_V2
                ? find(root, ViewImage2.class, v -> v.isShown() && v.hasOnClickListeners()) : null).performClick();
        String next = mActivity.getString(R.string.button_next);
        await("the next button under the chosen style", () -> find(root, Button.class, b -> b.isShown() && next.contentEquals(b.getText()))).performClick();
        tapNext(UIS_AutoGenConfigurePages.class);
        await("the photo book's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPhotobook ? controller.getCurrentUIS() : null);
        return (UIS_EditorPhotobook) controller.getCurrentUIS();
    }

    /** From the start to the photo choice of an A4 hardcover book, with the device's photos allowed. */
    void openPhotoChoice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
        // the source manager (static) outlives the app of an earlier test: its content server
        // source is made anew for this test's server, as in a new process
        DataSourceOnlineAssets assets = new DataSourceOnlineAssets(DLCManagerFactory.CONTENT_SOURCE_ID, sContent.getUrl());
        SM.getDSP().add(assets);
        SM.get().addSource(new SourceOnlineAssets(assets));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = mActivity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        UIController<?> controller = UIController.getInstance(mActivity);

        String photobook = mActivity.getString(R.string.pl_product_photobook);
        await("the photo book tab", () -> find(root, TextView.class, v -> v.hasOnClickListeners() && photobook.contentEquals(v.getText()))).performClick();
        await("the A4 hardcover photo book", () -> find(root, AbsViewSelStateTile.class, t -> t.isShown() && t.getState() instanceof SelectionStatePhotobook
                && ((SelectionStatePhotobook) t.getState()).getArticleId() == 8581)).performClick();

        await("the photo choice", () -> controller.getCurrentUIS() instanceof UIS_AutogeneratorPhotoselection ? controller.getCurrentUIS() : null);
    }

    @Test
    public void aPhotoBookOfTheCameraRollGoesThroughItsEditorIntoTheCart() throws Exception {
        openEditor();
        View root = mActivity.getWindow().getDecorView();
        UIController<?> controller = UIController.getInstance(mActivity);
        String next = mActivity.getString(R.string.button_next);
        CWPrjEngineCtrl<?> pages = await("the book's pages", () -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getWidth() > 0 && e.getCurrentPrjGrpId() != null));
        // the generation's threads end with it
        await("the generation's threads ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("book-autogenerator")) ? root : null);
        // the buttons of the last double page: a page pair (the article's step) is added and removed
        PrjEngineCtrlPhotobook book = (PrjEngineCtrlPhotobook) pages;
        int doublePages = book.getDocument().getGroups().size();
        book.onAddPages();
        assertEquals(doublePages + 1, book.getDocument().getGroups().size());
        book.onRemovePages();
        assertEquals(doublePages, book.getDocument().getGroups().size());
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        List<Order> inCart = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        CWProjectBook project = (CWProjectBook) AbsApplicationCewe.getOrLoadWorkingProject(mActivity, inCart.get(0).getContentId());
        assertEquals(8581, project.getModel().get().getArticleIdAsInt());
        assertEquals("125105", project.getModel().get().getDesignStyle());
    }

    /**
     * Going back, the tool bar shows the title and menu items of the screen shown, as a finger
     * goes: Top events back from an event (its one toggle), the photo choice back from the title
     * step (its album, then its sources with Top events), and the title step after that.
     */
    @Test
    public void goingBackTheToolBarShowsTheItemsOfTheScreenShown() throws Exception {
        // a day in Paris of 24 photos (a top event) and two photos in Rome
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        PrintsOrderTest.photos(camera, new int[26]);
        for (int i = 0; i < 26; i++) {
            ExifInterface exif = new ExifInterface(new File(camera, "IMG_" + i + ".jpg").getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, i < 24 ? String.format(Locale.ROOT, "2024:05:10 %02d:%02d:00", 10 + i / 12, i % 12 * 5) : "2024:08:20 10:00:00");
            exif.setLatLong(i < 24 ? 48.8566 : 41.9028, i < 24 ? 2.3522 : 12.4964);
            exif.saveAttributes();
        }
        openPhotoChoice();
        View root = mActivity.getWindow().getDecorView();
        UIController<?> controller = UIController.getInstance(mActivity);
        UIToolBar bar = find(root, UIToolBar.class, v -> true);
        String topEvents = mActivity.getString(R.string.top_events_headline);
        String allEvents = mActivity.getString(R.string.all_events_headline);
        String[] sourcesBar = {mActivity.getString(R.string.choose_source), mActivity.getString(R.string.button_settings)};
        ViewAllPhotoSources sources = await("the photo sources", () -> find(root, ViewAllPhotoSources.class, View::isShown));
        MenuTest.tap(await("the source Top events", () -> find(sources, View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(mActivity.getString(R.string.vfs_topevents)))));
        await("Top events' bar", () -> shows(bar, topEvents, allEvents));
        MenuTest.tap(await("the day in Paris", () -> find(root, ViewMaicEvent.class, v -> v.isShown() && StartTest.texts(v).contains("Paris"))));
        await("the event's bar", () -> shows(bar, "Paris"));
        MenuTest.tap(find(bar, ImageButton.class, View::isShown));
        await("Top events' bar after going back", () -> shows(bar, topEvents, allEvents));

        MenuTest.tap(find(bar, ImageButton.class, View::isShown));
        await("the sources' bar", () -> shows(bar, sourcesBar));
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        MenuTest.tap(await("the camera folder source", () -> find(sources, View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))));
        await("the camera folder's bar", () -> shows(bar, cameraRoll));
        MenuTest.tap(find(bar, ImageButton.class, View::isShown));
        await("the sources' bar back from the camera folder", () -> shows(bar, sourcesBar));
        MenuTest.tap(await("the camera folder source", () -> find(sources, View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))));
        await("the camera folder's photos", () -> find(root, ViewFilePickerExperience.class, v -> v.isShown() && v.getPicker() != null
                && v.getPicker().currentLocationHasFiles())).getPicker().selectAllInCurrentLocation();
        MenuTest.tap(await("the next button", () -> find(root, TextView.class, v -> v.getId() == R.id.next_button && v.isShown() && v.isEnabled())));
        await("the title step", () -> controller.getCurrentUIS() instanceof UIS_AssistentTitlePB ? controller.getCurrentUIS() : null);
        mActivity.onBackPressed();
        // the photo choice as it was left: the camera folder and its items in the overflow menu
        await("the camera folder's bar", () -> shows(bar, cameraRoll));
        mActivity.onBackPressed();
        await("the sources' bar after going back", () -> shows(bar, sourcesBar));
        ViewAllPhotoSources shown = find(root, ViewAllPhotoSources.class, View::isShown);
        assertTrue(StartTest.texts(shown).contains(mActivity.getString(R.string.vfs_topevents)));
        MenuTest.tap(await("the next button", () -> find(root, TextView.class, v -> v.getId() == R.id.next_button && v.isShown() && v.isEnabled())));
        await("the title step's bar without the sources' Settings", () -> controller.getCurrentUIS() instanceof UIS_AssistentTitlePB
                && StartTest.texts(bar).size() == 1 ? bar : null);
    }

    /** The bar when it shows these texts (its title and items) and no other, else null. */
    private static UIToolBar shows(UIToolBar bar, String... texts) {
        List<String> shown = StartTest.texts(bar);
        Collections.sort(shown);
        String[] sorted = texts.clone();
        Arrays.sort(sorted);
        return shown.equals(Arrays.asList(sorted)) ? bar : null;
    }

    /** Taps the next button of the screen once the screen shows it enabled. */
    private void tapNext(Class<?> screen) throws Exception {
        UIController<?> controller = UIController.getInstance(mActivity);
        await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(controller.getCurrentUIS()) ? find(mActivity.getWindow().getDecorView(), TextView.class,
                v -> v.getId() == R.id.next_button && v.isShown() && v.isEnabled()) : null).performClick();
    }
}
