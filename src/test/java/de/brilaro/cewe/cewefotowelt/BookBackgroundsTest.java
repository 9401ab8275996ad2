/*
 * Drives the photo book editor through a Robolectric activity: it opens a book, picks the double
 * page "2 / 3", opens the Backgrounds bar and drags its fifth tile onto the right page with
 * synthetic touch events. It then checks the background in three places: the engine's document,
 * the drawn pixels and the order file uploaded after checkout. The order servers, their static
 * order store and the editor setup come from PhotoBookTest, and checkout comes from CheckoutTest.
 * The test's steps run in order because each await needs the screen the previous click opened.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import std.datasource.abstractions.dao.Id;

/**
 * The photo book editor's backgrounds, from the start: the Backgrounds tool's bar lists the
 * backgrounds of the resource data (the palette's plain colours), and one dragged onto a page
 * becomes the page's background there and in the ordered book's file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "xxhdpi", shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookBackgroundsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Reuses PhotoBookTest's servers, so this test reads orders from the same static
        // PhotoBookTest.sOrders store.
        PhotoBookTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PhotoBookTest.stopServers();
    }

    @Test
    public void aBackgroundOfTheBarIsDroppedOnAPage() throws Exception {
        PhotoBookTest book = new PhotoBookTest();
        book.openEditor();
        View root = book.mActivity.getWindow().getDecorView();
        // The engine view must be shown and laid out with a width before view points can be
        // computed and pixels read from it.
        CWPrjEngineCtrl<?> engine = await("the book's pages", () -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getWidth() > 0));
        // Clicking the "2 / 3" entry puts that double page in the engine, which is the double page
        // whose right background is checked below.
        await("the entry of the double page 2 / 3", () -> find(root, TextView.class, v -> v.isShown() && "2 / 3".contentEquals(v.getText()))).performClick();

        String backgrounds = book.mActivity.getString(R.string.editor_bar_backgrounds);
        await("the backgrounds tool", () -> find(root, TextView.class, v -> v.isShown() && backgrounds.contentEquals(v.getText()))).performClick();
        // The bar is accepted only once its adapter holds entries, so the count check that follows
        // is not made against a half-filled list.
        ViewBarDnD bar = await("the backgrounds bar", () -> find(root, ViewBarDnD.class, b -> b.isShown() && b.getAdapter() != null && b.getAdapter().getCount() > 0));
        assertEquals(16, bar.getAdapter().getCount());

        // the palette's fifth colour, a red, dragged from the bar onto the right page's margin
        ImageView red = await("the red background's tile", () -> find(bar, ImageView.class, v -> v.isShown() && v.getTag() instanceof Id
                && ((Id) v.getTag()).getLastSegment().equals("5")));
        // Both points come from PhotoAreaMenuTest.toView as offsets within the engine view; drop
        // adds the engine's window position to them.
        float[] margin = PhotoAreaMenuTest.toView(engine, 2150, 1500);
        float[] photo = PhotoAreaMenuTest.toView(engine, 3150, 1200);
        // Returning null keeps the wait going until the pixel at the photo point is fully opaque
        // (alpha 255), which shows the page has been drawn.
        await("the page drawn", () -> Color.alpha(PhotoAreaMenuTest.pixel(engine, photo)) == 255 ? true : null);
        // The margin must not already have the expected colour, or the later pixel check would
        // pass without any drop.
        assertTrue(PhotoAreaMenuTest.pixel(engine, margin) != 0xFFE53935);
        drop(root, red, engine, margin);

        // The area is returned only once the document has it, and null is returned until then,
        // because the drop updates the document after the touch events.
        Area background = await("the right page's background", () -> engine.getDocument().hasArea("DoublePage1RightBackground")
                ? engine.getDocument().getArea("DoublePage1RightBackground") : null);
        // The background id's last segment "5" matches the tile's tag checked at selection, which
        // links the dropped tile to the stored background.
        assertEquals("5", background.getAbstraction(AreaProductionBackground.class).getBackground().getLastSegment());
        await("the red background on the page", () -> PhotoAreaMenuTest.pixel(engine, margin) == 0xFFE53935 ? true : null);

        // ordered, the book's file carries the background on that page (the cover, the flyleaf and
        // page 1, pages 2 and 3)
        String next = book.mActivity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        // The editor's Next leads to the cart, and checkout only starts once the cart screen is
        // current.
        PosterTest.awaitCart(UIController.getInstance(book.mActivity));
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = book.mActivity;
        // CheckoutTest works through its mPrints helper's activity, so that helper is pointed at
        // this book's activity. The finished order screen's intent carries the purchase result.
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) checkout.checkOut().getIntent().getSerializableExtra("extra_purchase_result");
        String orderId = result.getPurchases().get(0).getOrderId();
        assertTrue(PhotoBookTest.sOrders.describeOrder(orderId).startsWith("confirmed"));
        Map<String, byte[]> files = PhotoBookTest.sOrders.getOrderFiles(orderId);
        // get() throws if no uploaded file ends with the order file name, which fails the test
        // there.
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        NodeList pages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getElementsByTagName("page");
        for (int p = 0; p < pages.getLength(); p++) {
            NodeList drawn = ((Element) pages.item(p)).getElementsByTagName("background");
            // Only page index 4 may hold a background element, and it must hold exactly one. For
            // example, p = 3 expects 0 and p = 4 expects 1, so a background on any other page also
            // fails.
            assertEquals("page " + p, p == 4 ? 1 : 0, drawn.getLength());
        }
        assertEquals("5", ((Element) ((Element) pages.item(4)).getElementsByTagName("background").item(0)).getAttribute("id"));
    }

    /**
     * A finger held on the bar's tile, moved onto the point of the pages and lifted there or,
     * where drop targets show, on the last of them, the right page's.
     */
    static void drop(View root, View tile, View pages, float[] to) {
        // The tile needs a size and must be shown, because the touch lands at its centre computed
        // from width and height.
        assertTrue("not reachable: " + tile, tile.isShown() && tile.getWidth() > 0 && tile.getHeight() > 0);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The down event at the tile's centre in window coordinates starts the gesture. Every
        // later event reuses the same down time so the whole gesture reads as one.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() / 2f, 0));
        // The long click must be handled, which the assert checks through its true result; only
        // then do the following moves act as a drag.
        assertTrue(tile.performLongClick());
        // The at array is reused: it now holds the pages view's window position, and to is added
        // to it as an offset.
        pages.getLocationInWindow(at);
        float x = at[0] + to[0];
        float y = at[1] + to[1];
        // Two moves to the same point, at down + 650 and down + 700 ms, carry the drag onto the
        // target.
        for (int step = 1; step <= 2; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 600 + step * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Idling the main looper for 100 ms lets any drop targets appear before the search for
        // them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewDragTargets targets = find(root, ViewDragTargets.class, View::isShown);
        if (targets != null) {
            targets.getLocationInWindow(at);
            // The point at 95 % of the targets view's width and half its height lies near its
            // right end, on the last target. That point replaces the page point for the rest of
            // the gesture.
            x = at[0] + targets.getWidth() * 0.95f;
            y = at[1] + targets.getHeight() / 2f;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 750, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger is lifted at whichever point was reached last: the target's point if targets
        // showed, otherwise the page point.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, x, y, 0));
    }
}
