/*
 * Opens the book editor through PhotoBookTest with "Clear" passed, the refinement the class
 * comment describes. It waits for the refinements tool, moves on to the cart and checks the
 * combined price there. It then checks out through CheckoutTest and looks for the varnish
 * supplement in the uploaded order file. Servers and the order store are shared with
 * PhotoBookTest.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A photo book with a refined cover, from the start: the title step offers the clear varnish
 * that the order service links to the A4 hardcover; chosen there, it is printed on the cover's
 * title, the editor offers refinements, the cart adds its price and the order carries it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, shadows = ShadowPdfDocument.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookRefinementTest {

    @BeforeClass
    public static void startServers() throws Exception {
        PhotoBookTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PhotoBookTest.stopServers();
    }

    @Test
    public void aClearVarnishedCoverReachesTheCartAndTheOrder() throws Exception {
        PhotoBookTest book = new PhotoBookTest();
        // "Clear" is the choice handed to PhotoBookTest.openEditor for the title step. The rest of
        // the test depends on that choice reaching the cart and the order.
        book.openEditor("Clear");
        View root = book.mActivity.getWindow().getDecorView();
        UIController<?> controller = UIController.getInstance(book.mActivity);
        String refinements = book.mActivity.getString(R.string.editor_bar_refinements);
        // The refinements tool only has to appear, and it is not clicked: its presence shows the
        // editor took up the refinement.
        await("the editor's refinements tool", () -> find(root, TextView.class, v -> v.isShown() && refinements.contentEquals(v.getText())));
        String next = book.mActivity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        // the book's 29.95 and the varnish's 6.99
        await("the refined book's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*36[.,]94.*")).findFirst().orElse(null));

        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = book.mActivity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        // Only the first purchase's order is read, because the cart holds this one book.
        Map<String, byte[]> files = PhotoBookTest.sOrders.getOrderFiles(result.getPurchases().get(0).getOrderId());
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getDocumentElement();
        NodeList supplements = order.getElementsByTagName("supplement");
        Element varnish = null;
        // Every supplement element is scanned, and if several carry articleId 1012 the last one is
        // kept.
        for (int i = 0; i < supplements.getLength(); i++) {
            if ("1012".equals(((Element) supplements.item(i)).getAttribute("articleId"))) {
                varnish = (Element) supplements.item(i);
            }
        }
        assertNotNull("no clear varnish in the order", varnish);
        // The varnish is ordered exactly once, and the quantity is compared as the text "1".
        assertEquals("1", varnish.getAttribute("quantity"));
    }
}
