/*
 * Builds on PosterOrderTest's cart flow, hands its activity to CheckoutTest's checkout, then reads
 * the confirmed order back from PosterOrderTest's shared order server. The servers are
 * PosterOrderTest's static ones, so its startServers has to run before the test and stopServers
 * after it. The order file's name gives the directory that the photo's file name is resolved
 * against, and the photo's centre and size are checked against the page's width and height.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

/**
 * Ordering a poster as a user does from the start: the poster of PosterOrderTest in the cart,
 * checked out as CheckoutTest does. The order service holds the confirmed order with the poster's
 * order file: its article and its page with the camera roll's photo on it, the photo uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterCheckoutTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Starts the order and content servers and sets the system properties that point the app
        // at their URLs; sOrders is then the server this test asks about the order.
        PosterOrderTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PosterOrderTest.stopServers();
    }

    @Test
    public void aPosterIsOrderedWithItsPhotoOnThePage() throws Exception {
        PosterOrderTest poster = new PosterOrderTest();
        // Runs the other test's method directly, which leaves the app with the poster in its cart
        // in poster.mActivity.
        poster.aPosterWithAPhotoOfTheCameraRollGoesIntoTheCart();
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        // The poster's activity is put where the checkout's PrintsOrderTest holds its activity, so
        // the checkout goes on in the app whose cart has the poster.
        checkout.mPrints.mActivity = poster.mActivity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        // The order id of the first purchase in the result is the one the order server is asked
        // about.
        String orderId = result.getPurchases().get(0).getOrderId();
        assertTrue(PosterOrderTest.sOrders.describeOrder(orderId).startsWith("confirmed"));

        Map<String, byte[]> files = PosterOrderTest.sOrders.getOrderFiles(orderId);
        // Order file names are paths; the first that ends in "/" plus the order file's name is
        // taken, and get() fails the test if there is none.
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        // Cuts off the file name but keeps the slash: for "<dir>/" plus the name it leaves
        // "<dir>/", to which the photo's file attribute is appended.
        String dir = orderFile.substring(0, orderFile.length() - TxTDocument.ORDER_FILE_NAME.length());
        Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getDocumentElement();
        assertEquals("7074", order.getAttribute("articleId"));
        Element page = (Element) order.getElementsByTagName("page").item(0);
        Element photo = (Element) page.getElementsByTagName("image").item(0);
        byte[] data = files.get(dir + photo.getAttribute("file"));
        assertNotNull("not uploaded: " + photo.getAttribute("file"), data);
        // ImageIO.read gives null for bytes it cannot decode, so this fails unless the upload is a
        // readable image with a width.
        assertTrue(ImageIO.read(new ByteArrayInputStream(data)).getWidth() > 0);
        // an object's place is its middle: the photo lies wholly on the page
        float x = Float.parseFloat(photo.getAttribute("x"));
        float y = Float.parseFloat(photo.getAttribute("y"));
        // With x 100 and width 80, the photo spans 60 to 140, and both ends must lie within 0 and
        // the page's width.
        float halfWidth = Float.parseFloat(photo.getAttribute("width")) / 2;
        float halfHeight = Float.parseFloat(photo.getAttribute("height")) / 2;
        assertTrue("photo off its page: " + x + "," + y, x - halfWidth >= 0 && x + halfWidth <= Float.parseFloat(page.getAttribute("width"))
                && y - halfHeight >= 0 && y + halfHeight <= Float.parseFloat(page.getAttribute("height")));
    }
}
