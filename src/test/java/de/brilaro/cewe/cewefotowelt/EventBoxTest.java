/*
 * Walks the event box flow end to end under Robolectric on a 360x640 dp xxhdpi screen: the start
 * tab, the product page, the photo selection, the design, the overview, the cover editor and the
 * cart. The content server's folder is filled once with a style index, one design and its frame
 * SVG, so the design list shows the tile without a design plus this one. Screens change through
 * tapNext, which waits for the screen's class on the controller and then taps an enabled next
 * button. The checks read view texts, dialogs, popups and started intents. At the end the cart's
 * one order is loaded back as a project, and its article and design ids are checked.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterOrderTest.laidOut;
import static de.brilaro.cewe.cewefotowelt.PosterOrderTest.tap;
import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.applib.eventbox.editor.ActivityEditorEventbox;
import de.brilaro.applib.eventbox.ui.UIS_EventBoxAssistDesign;
import de.brilaro.applib.eventbox.ui.UIS_EventBoxAssistPhotoselection;
import de.brilaro.applib.eventbox.ui.UIS_EventBoxOverview;
import de.brilaro.applib.eventbox.ui.ViewDesignSelectionTile;
import de.brilaro.applib.eventbox.ui.ViewNutritionalInformation;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ViewProjectInCart;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox.UIS_EventBoxProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import std.datasource.abstractions.dao.Id;
import xtci.OrderServer;

/**
 * An event box as a user makes one from the start: the event box page with the Easter and the
 * Valentine's Day box and their prices, the Easter box's product page with its nutrition table,
 * two photos of the camera roll, a design of the content server, the overview, the cover editor
 * closed with Done, and the box into the cart at its price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventBoxTest {

    /**
     * Started once for the class and closed in stopServers.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/eventbox-content");
        // the content server's one design for the event box articles (their type is 2)
        write(new File(served, "eventboxstyles/index.xml"), "<eventboxstyles><style id=\"4811\" types=\"2\"/></eventboxstyles>");
        write(new File(served, "designs/4811/design.xml"), "<design id=\"4811\" name=\"Frame\"><page index=\"0\" svg=\"frame.svg\"/></design>");
        // A 226x126 frame: a green stroke on a rectangle inset by 4, so the 8-wide stroke stays
        // inside the canvas.
        write(new File(served, "designs/4811/frame.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"226\" height=\"126\">"
                + "<rect x=\"4\" y=\"4\" width=\"218\" height=\"118\" fill=\"none\" stroke=\"#20a040\" stroke-width=\"8\"/></svg>");
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    /**
     * Creates parent folders so the nested design paths can be written on a clean tree; an
     * existing file is overwritten.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void anEasterBoxWithTwoPhotosAndADesignGoesIntoTheCart() throws Exception {
        // A second camera roll photo, a blue 1200x1800 JPEG named IMG_1.jpg, next to the one
        // cameraRollPhoto writes.
        PosterOrderTest.cameraRollPhoto();
        Bitmap second = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.jpg"))) {
            second.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        // The controller's current screen decides each wait below on which step of the flow is
        // showing.
        UIController<?> controller = UIController.getInstance(activity);

        // the event box page: a tile per box with its name and price
        String boxes = activity.getString(R.string.productgroup_eventbox);
        // The tab is matched by the localized group title, being shown, and having a click
        // listener.
        await("the event box tab", () -> find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && boxes.contentEquals(v.getText()))).performClick();
        ViewTileArticle valentine = await("the Valentine's Day box's tile with its price", () -> tile(root, "Event box Valentine's Day"));
        ViewTileArticle easter = await("the Easter box's tile with its price", () -> tile(root, "Event box Easter"));
        // Only the Valentine tile's parent is checked for a click listener; the Easter tile's
        // parent is the one clicked.
        assertTrue(valentine.getParent() instanceof View && ((View) valentine.getParent()).hasOnClickListeners());
        ((View) easter.getParent()).performClick();

        // its product page: texts, price, and the nutrition table from the keypoints' link
        await("the Easter box's product page", () -> controller.getCurrentUIS() instanceof UIS_EventBoxProductInfo ? true : null);
        String easterText = activity.getString(R.string.pip_eventbox_easter_text);
        // Passes once the page shows the localized Easter text and some text with 34.99 or 34,99,
        // so either decimal separator is accepted.
        await("the page's texts and price", () -> StartTest.texts(laidOut(root)).contains(easterText)
                && StartTest.texts(root).stream().anyMatch(t -> t.matches(".*34[.,]99.*")) ? true : null);
        // the bar's info icon opens the price's bubble over the page
        await("the info icon", () -> find(root, View.class, v -> v.getId() == R.id.bottom_bar_info_icon && v.isShown())).performClick();
        // The popup is not in the activity's view tree, so it is read from the application
        // shadow's latest popup window.
        PopupWindow bubble = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue("the price's bubble did not open", bubble != null && bubble.isShowing());
        bubble.dismiss();
        TextView keypoints = await("the keypoints", () -> find(root, TextView.class, v -> v.isShown() && v.getId() == R.id.new_pip_key_points));
        tapLink(keypoints);
        Dialog table = await("the nutrition table", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        ViewNutritionalInformation info = find(table.getWindow().getDecorView(), ViewNutritionalInformation.class, v -> true);
        // The nutrition view loads its table as HTML; the shadow's last loadDataWithBaseURL call
        // gives the markup and is polled until present.
        String html = await("the table's cells", () -> shadowOf(info).getLastLoadDataWithBaseURL() != null ? shadowOf(info).getLastLoadDataWithBaseURL().data : null);
        // Checks a header cell and the energy row, with its unit and two values, as substrings of
        // the markup.
        assertTrue(html, html.contains("<th>Milk chocolate eggs</th>") && html.contains("<td>Energy</td><td>kJ</td><td>2255</td><td>1435</td>"));
        table.dismiss();
        tapNext(controller, UIS_EventBoxProductInfo.class);

        // the photo selection: no next without photos, the camera roll's two photos
        await("the photo selection", () -> controller.getCurrentUIS() instanceof UIS_EventBoxAssistPhotoselection ? true : null);
        String cameraRoll = activity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> find(laidOut(root), ViewAllPhotoSources.class, View::isShown));
        // Without photos, the next button must not be visible; find returns null when no shown
        // view has that id.
        assertNull("next shows without photos", find(root, View.class, v -> v.getId() == R.id.next_button && v.isShown()));
        await("the camera roll source", () -> find(laidOut(root), View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        ViewFilePickerExperience photos = await("the camera roll's photos", () -> find(laidOut(root), ViewFilePickerExperience.class,
                v -> v.isShown() && v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
        photos.getPicker().selectAllInCurrentLocation();
        // a photo deselected again stays deselected when the screen is restored (as after the app was closed in the background)
        ViewNewFileSelection selection = find(root, ViewNewFileSelection.class, View::isShown);
        // Copies the selected ids once exactly two are selected, so the kept list does not change
        // with the deselection below.
        List<Id> two = await("both photos selected", () -> selection.getFileSelection().getSelectedFiles().size() == 2
                ? new java.util.ArrayList<>(selection.getFileSelection().getSelectedFiles()) : null);
        selection.getFileSelection().deselect(two.get(1));
        // With only one of the two photos selected, next must be hidden again.
        await("next hidden with one photo", () -> find(root, View.class, v -> v.getId() == R.id.next_button && v.isShown()) == null ? true : null);
        // Saves the live screen's state and builds a new photo selection screen from it, as a
        // restore would.
        Bundle state = controller.getCurrentUIS().onSaveInstanceState();
        ViewNewFileSelection restored = find(new UIS_EventBoxAssistPhotoselection((UIController) controller, state).getView(), ViewNewFileSelection.class, v -> true);
        // Waits until the restored selection is no longer empty, then sleeps one second so any
        // late re-selection shows before the exact list is compared.
        await("the restored selection", () -> restored.getFileSelection().getSelectedFiles().isEmpty() ? null : true);
        Thread.sleep(1000);
        assertEquals(List.of(two.get(0)), new java.util.ArrayList<>(restored.getFileSelection().getSelectedFiles()));
        // Selects both photos again so next can be tapped.
        photos.getPicker().selectAllInCurrentLocation();
        tapNext(controller, UIS_EventBoxAssistPhotoselection.class);

        // the design: the content server's, chosen by a tap on its tile (the first tile is the box without one)
        await("the design list", () -> controller.getCurrentUIS() instanceof UIS_EventBoxAssistDesign ? true : null);
        // Each poll idles the main looper for 50 ms and collects the design tiles. It returns the
        // second tile once there are exactly two, the first being the box without a design.
        ViewDesignSelectionTile design = await("the design's tile", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            List<ViewDesignSelectionTile> tiles = new java.util.ArrayList<>();
            StartTest.collect(laidOut(root), ViewDesignSelectionTile.class, tiles);
            return tiles.size() == 2 ? tiles.get(1) : null;
        });
        tap(design);
        laidOut(root);
        tapNext(controller, UIS_EventBoxAssistDesign.class);

        // the overview, the cover editor from it closed with Done, and the box into the cart
        await("the overview", () -> controller.getCurrentUIS() instanceof UIS_EventBoxOverview ? true : null);
        // The outer cover must have a click listener. It is kept and tapped after the inner cover.
        View outer = await("the outer cover", () -> find(laidOut(root), View.class, v -> v.getId() == R.id.event_box_overview_outer && v.hasOnClickListeners()));
        // the box's bottom strips, cut from the outer cover's sides, and its shadow on the screen
        await("the box's bottom strips and shadow", () -> find(laidOut(root), ImageView.class, v -> v.getId() == R.id.event_box_overview_inner_bottom_right
                && v.isShown() && v.getDrawable() instanceof BitmapDrawable && onTheScreen(v)) != null
                && find(root, ImageView.class, v -> v.getId() == R.id.event_box_overview_inner_bottom_background && v.isShown() && v.getDrawable() != null) != null ? true : null);
        // a finger's tap on the inner cover opens its editor, one on the outer cover (under the slip case's drag layer) the outer's
        MenuTest.tap(find(root, View.class, v -> v.getId() == R.id.event_box_overview_inner));
        // Each tap starts an editor activity. The next started intent is polled, and its group_id
        // extra tells which cover it is for.
        Intent inner = await("the inner cover editor's start", () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(GroupId.InnerCover, inner.getSerializableExtra("group_id"));
        MenuTest.tap(outer);
        Intent editor = await("the cover editor's start", () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(GroupId.OuterCover, editor.getSerializableExtra("group_id"));
        // The outer cover's editor is really built from the captured intent, and the main looper
        // is drained before its done button is looked up.
        ActivityEditorEventbox edit = Robolectric.buildActivity(ActivityEditorEventbox.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        // The done button is a nested view inside the done container; clicking it must finish the
        // editor.
        await("the editor's done button", () -> edit.findViewById(R.id.case_editor_button_done).<View>findViewById(R.id.image_text_button_button)).performClick();
        assertTrue("the cover editor stays open after done", edit.isFinishing());
        tapNext(controller, UIS_EventBoxOverview.class);
        // Waits until the controller shows the cart after the overview's next.
        PosterTest.awaitCart(controller);
        await("the box's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*34[.,]99.*")).findFirst().orElse(null));
        ViewProjectInCart entry = find(controller.getCurrentUIS().getView(), ViewProjectInCart.class, View::isShown);
        // The entry's image must show a photo colour at its centre, which the placeholder would
        // not.
        await("the box's picture in the cart entry, not the placeholder", () -> find(entry, ViewImage2.class, EventBoxTest::showsAPhoto));
        List<Order> inCart = AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        CWProjectEventBox project = (CWProjectEventBox) AbsApplicationCewe.getOrLoadWorkingProject(activity, inCart.get(0).getContentId());
        // The project's first article id must be 7997, and the model's design must be the 4811
        // served above.
        assertEquals(7997, (int) project.getArticleIds().get(0));
        assertEquals("4811", ((ProjectDocumentEventBox) project.getModel().get()).getDesign());
    }

    /** Whether the picture shows one of the photos, red or blue, at its middle. */
    private static boolean showsAPhoto(View v) {
        // A view that is not shown or has no size cannot be drawn, so it counts as showing no
        // photo.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        // Samples the centre pixel. Red above 150 with green and blue below 60 passes, and so does
        // blue above 150 with red and green below 60: pure red 255,0,0 passes, the frame's green
        // does not.
        int middle = drawn.getPixel(v.getWidth() / 2, v.getHeight() / 2);
        return Color.red(middle) > 150 && Color.green(middle) < 60 && Color.blue(middle) < 60
                || Color.blue(middle) > 150 && Color.red(middle) < 60 && Color.green(middle) < 60;
    }

    /** Whether the whole view shows on the screen, not cut off by its parents or the window. */
    private static boolean onTheScreen(View v) {
        Rect seen = new Rect();
        // getGlobalVisibleRect gives the visible, clipped part. A size equal to the view's own
        // means nothing is cut off: a 100x50 view seen as 100x40 fails.
        return v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight();
    }

    /** The tile of the box that shows its name and price. */
    private static ViewTileArticle tile(View root, String name) {
        // Idles the main looper 50 ms before each search so pending main-thread work runs between
        // polls. The tile needs both the name and a 34.99 or 34,99 text.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return find(laidOut(root), ViewTileArticle.class, t -> t.isShown() && StartTest.texts(t).contains(name)
                && StartTest.texts(t).stream().anyMatch(text -> text.matches(".*34[.,]99.*")));
    }

    /** A finger's tap on the text's link, where the text shows it. */
    private static void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Takes the first clickable span in the text and its start offset; the text must be
        // Spanned with at least one link.
        int start = spanned.getSpanStart(spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0]);
        Layout layout = text.getLayout();
        // Aims two characters into the link, inside it rather than on its edge. x adds the left
        // padding to the character's horizontal position; y is the middle of its line plus the top
        // padding.
        int line = layout.getLineForOffset(start + 2);
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start + 2);
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and, 50 ms later, an up at the same point make a tap that the text's link
        // handling receives.
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the next button of the screen once the screen shows it. */
    private static void tapNext(UIController<?> controller, Class<?> screen) throws InterruptedException {
        View root = controller.getActivity().getWindow().getDecorView();
        // Waits until the current screen is of the given class, then for a shown, enabled view
        // with either next id, the button or its icon, and taps it.
        MenuTest.tap(await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(controller.getCurrentUIS())
                ? find(laidOut(root), View.class, v -> (v.getId() == R.id.next_button || v.getId() == R.id.next_button_icon) && v.isShown() && v.isEnabled()) : null));
    }
}
