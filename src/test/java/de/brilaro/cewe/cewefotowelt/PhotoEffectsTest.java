/*
 * Drives one photo book from the editor through to the order. A grey photo gets the sepia layout
 * by drag and drop, and its effects are then changed in the photo menu's dialog. Each change is
 * checked on the editor's drawn pixels, and then the book is checked out and its uploaded photo
 * file is read back. The servers and the book come from PhotoBookTest; the finders and waits come
 * from PosterTest, PhotoAreaMenuTest and MenuTest. The steps depend on their order: the area found
 * after the drop is the one whose effects the later dialogs change.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarImage;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.wdg.android.SepiaACV;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A photo book's layout whose photo area names sepia, from the start: dragged from the editor's
 * layouts onto a page, it shows the page's photo in sepia, and the photo's menu offers its
 * effects; sepia, auto enhancement and the film strip show in the editor in their colours, and
 * the ordered book's photo file has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEffectsTest {

    /** A dark grey: sepia tints it brown, auto enhancement lightens it. */
    private static final int GREY = 0xFF505050;

    /**
     * Uses PhotoBookTest's servers, so the order server whose files are read at the end of the
     * test is PhotoBookTest.sOrders.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        PhotoBookTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PhotoBookTest.stopServers();
    }

    @Test
    public void aLayoutInSepiaShowsItsEffectOnTheBooksPhotoInTheEditorAndTheOrder() throws Exception {
        // A PhotoBookTest instance serves only as a helper here. Its colour array picks the photos
        // the book is made of, and openEditor leaves the editor's activity in mActivity.
        PhotoBookTest book = new PhotoBookTest();
        // the third photo, which the book puts on its page 3, is grey
        book.mColours = new int[]{Color.RED, Color.BLUE, GREY};
        book.openEditor();
        ActivityCeweFotowelt activity = book.mActivity;
        View root = activity.getWindow().getDecorView();
        // Waits for the page view to be laid out, with a width above zero, because pixel reads and
        // coordinate conversions on it need a real size.
        CWPrjEngineCtrl<?> engine = await("the book's pages", () -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getWidth() > 0));
        MenuTest.tap(await("the entry of the double page 2 / 3", () -> find(root, TextView.class, v -> v.isShown() && "2 / 3".contentEquals(v.getText()))));

        // the layouts: the one-photo layout in sepia (its tile's photo brown) onto the right page
        String layouts = activity.getString(R.string.editor_bar_layouts);
        ViewBarTools tools = find(root, ViewBarTools.class, View::isShown);
        MenuTest.tap(await("the layouts tool", () -> find(tools, TextView.class, v -> v.isShown() && layouts.contentEquals(v.getText()))));
        ViewBarDnD bar = await("the layouts bar", () -> find(root, ViewBarDnD.class, b -> b.isShown() && b.getAdapter() != null && b.getAdapter().getCount() > 0));
        // Finds the layout's index in the bar's adapter. getAsInt throws NoSuchElementException
        // when no template has the id a4-1-sepia, which fails the test at this step.
        int sepiaLayout = IntStream.range(0, bar.getAdapter().getCount()).filter(i -> ((Template) bar.getAdapter().getItem(i)).getId().equals("a4-1-sepia"))
                .findFirst().getAsInt();
        // The tile is the draggable view's child at the adapter index, so this assumes one child
        // per adapter item, in the same order. A width of zero means the tile is not laid out yet,
        // and the wait goes on.
        View tile = await("the sepia layout's tile", () -> ((ViewGroup) bar.getDraggableView()).getChildAt(sepiaLayout).getWidth() > 0
                ? ((ViewGroup) bar.getDraggableView()).getChildAt(sepiaLayout) : null);
        // The target point is given to toView in document coordinates, the same coordinates as the
        // area bounds used at 103.
        BookBackgroundsTest.drop(root, tile, engine, PhotoAreaMenuTest.toView(engine, 3150, 1500));
        // Waits until the drop has both applied the layout's effects and filled the photo area. If
        // only one of them has happened, the filter finds nothing and the wait keeps running.
        Area area = await("the layout's photo", () -> engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).getImageEffects().isEmpty()
                        && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));
        // The layout brings exactly one effect, sepia.
        assertEquals(List.of(SepiaACV.ID), area.getAbstraction(AreaImage.class).getImageEffects());
        float[] middle = PhotoAreaMenuTest.toView(engine, area.getLeft() + area.getWidth() / 2, area.getTop() + area.getHeight() / 2);
        // sepia: brown, red over green over blue
        await("the sepia photo", () -> {
            int c = PhotoAreaMenuTest.pixel(engine, middle);
            // Grey 0x50 has three equal channels, so this check fails until sepia is drawn. It
            // needs each channel to exceed the next by more than 10; returning null keeps await
            // polling.
            return Color.red(c) > Color.green(c) + 10 && Color.green(c) > Color.blue(c) + 10 ? c : null;
        });
        // the bar closed by its tool, a tap on the photo shows its menu
        MenuTest.tap(find(tools, TextView.class, v -> v.isShown() && layouts.contentEquals(v.getText())));
        // The tap hits the middle of the area found above, so the menu that opens belongs to this
        // photo.
        PhotoAreaMenuTest.tapAt(engine, middle);
        MenuBarImage menu = await("the photo's menu", () -> find(root, MenuBarImage.class, View::isShown));
        assertTrue(PhotoAreaMenuTest.button(menu, "Effects").isEnabled());

        // auto enhancement alone: a lighter grey
        chooseEffects(menu, "Sepia", "Auto enhance");
        // The first dialog unticked Sepia and ticked Auto enhance. Red must now be above 0x5a,
        // lighter than the grey's 0x50, and within 6 of blue, so a pixel still tinted brown fails.
        await("the enhanced photo", () -> {
            int c = PhotoAreaMenuTest.pixel(engine, middle);
            return Color.red(c) > 0x5a && Math.abs(Color.red(c) - Color.blue(c)) < 6 ? c : null;
        });
        // and sepia and the film strip with it: black strips at the photo's top and bottom
        chooseEffects(menu, "Sepia", "Film strip");
        // blackDown's false is turned into null so that await keeps polling instead of taking it
        // as a found value.
        await("the film strip", () -> blackDown(engine, middle[0]) ? true : null);
        // The second dialog ticked Sepia again and added Film strip; the list must hold exactly
        // these three ids, in this order.
        assertEquals(List.of("filmstrip", SepiaACV.ID, "PerfectlyClearPro"), area.getAbstraction(AreaImage.class).getImageEffects());

        String next = activity.getString(R.string.button_next);
        MenuTest.tap(await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))));
        // Waits for the cart before the checkout helpers take over.
        PosterTest.awaitCart(UIController.getInstance(activity));
        CheckoutTest checkout = new CheckoutTest();
        // CheckoutTest works through a PrintsOrderTest, which is given this activity so that
        // checkout drives the book's cart.
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = activity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        // Gets the files uploaded for the first purchase's order, keyed by path.
        Map<String, byte[]> files = PhotoBookTest.sOrders.getOrderFiles(result.getPurchases().get(0).getOrderId());
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        // Takes the order file's folder, keeping its trailing slash. For a key "a/b/" followed by
        // the file name it gives "a/b/", to which the photo's file name is appended at 140.
        String dir = orderFile.substring(0, orderFile.length() - TxTDocument.ORDER_FILE_NAME.length());
        NodeList images = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getElementsByTagName("image");
        // IMG_2.jpg is the photo at index 2 of the colour array, the grey one. get throws if the
        // order file has no image element with that text.
        Element photo = IntStream.range(0, images.getLength()).mapToObj(i -> (Element) images.item(i)).filter(e -> e.getAttribute("text").equals("IMG_2.jpg"))
                .findFirst().get();
        byte[] data = files.get(dir + photo.getAttribute("file"));
        assertNotNull("not uploaded: " + photo.getAttribute("file"), data);
        BufferedImage ordered = ImageIO.read(new ByteArrayInputStream(data));
        // The ordered centre pixel must pass the same sepia rule as on screen. The channels are
        // read from the packed RGB value by shifts: bits 16 to 23 are red, 8 to 15 green and 0 to
        // 7 blue.
        int centre = ordered.getRGB(ordered.getWidth() / 2, ordered.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), (centre >> 16 & 0xff) > (centre >> 8 & 0xff) + 10 && (centre >> 8 & 0xff) > (centre & 0xff) + 10);
        // The pixel two rows below the top edge lies in the film strip, so all three of its
        // channels must be under 30.
        int top = ordered.getRGB(ordered.getWidth() / 2, 2);
        assertTrue(Integer.toHexString(top), (top >> 16 & 0xff) < 30 && (top >> 8 & 0xff) < 30 && (top & 0xff) < 30);
    }

    /** Opens the photo's effects, ticks or unticks each of the labels, and takes them. */
    private static void chooseEffects(MenuBarImage menu, String... toggled) throws Exception {
        MenuTest.tap(PhotoAreaMenuTest.button(menu, "Effects"));
        // The latest dialog is taken only once it is an AlertDialog and showing, so an earlier
        // dialog that is still the latest does not count.
        AlertDialog dialog = await("the effects", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        ListView list = dialog.getListView();
        for (String label : toggled) {
            // Each label is compared with every item's string form. A label that matches two items
            // clicks both, and a label with no item is skipped without failing.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    // Clicks the item with a view freshly built by the adapter. The caller relies
                    // on each click flipping that effect's tick, as with Sepia going off in one
                    // call and on again in the next.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        // The positive button applies the ticks chosen in the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Whether the column of the drawn view at x crosses black. */
    private static boolean blackDown(View v, float x) {
        // Draws the whole view into a new bitmap so the pixels match what the view draws now.
        // Math.round(x) must fall within 0 to width minus 1, or getPixel throws.
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        for (int y = 0; y < v.getHeight(); y++) {
            int c = drawn.getPixel(Math.round(x), y);
            // Requiring full alpha keeps transparent pixels, whose colour channels are also zero,
            // from counting as black.
            if (Color.alpha(c) == 255 && Color.red(c) < 20 && Color.green(c) < 20 && Color.blue(c) < 20) {
                return true;
            }
        }
        // Returns false when no row of the column is near black.
        return false;
    }
}
