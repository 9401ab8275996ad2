/*
 * Runs PhotoBookTest's whole flow into the cart, checks it out through CheckoutTest, and fetches
 * the confirmed order's files from PhotoBookTest.sOrders. The test then parses the order file and
 * checks every page object that names a file. Each named file must have been uploaded: a PDF must
 * start with its PDF header, and any other file must decode as an image. Each photo must be placed
 * inside its page's width.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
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
import org.w3c.dom.NodeList;

/**
 * Ordering a photo book as a user does from the start: the book of PhotoBookTest in the cart,
 * checked out as CheckoutTest does. The order service holds the confirmed order with the book's
 * order file (its article, its pages with their objects placed on them) and every file it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookOrderTest {

    @BeforeClass
    public static void startServers() throws Exception {
        PhotoBookTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PhotoBookTest.stopServers();
    }

    @Test
    public void aPhotoBookIsOrderedWithItsPagesFiles() throws Exception {
        PhotoBookTest book = new PhotoBookTest();
        // Calling the other test's method builds the activity and the book in the cart;
        // book.mActivity is then set for the checkout.
        book.aPhotoBookOfTheCameraRollGoesThroughItsEditorIntoTheCart();
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = book.mActivity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        String orderId = result.getPurchases().get(0).getOrderId();
        assertTrue(PhotoBookTest.sOrders.describeOrder(orderId).startsWith("confirmed"));

        Map<String, byte[]> files = PhotoBookTest.sOrders.getOrderFiles(orderId);
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        // The order file's folder keeps its trailing slash. For example, "x/" plus the order file
        // name gives dir "x/", and each object's file attribute is resolved against that folder.
        String dir = orderFile.substring(0, orderFile.length() - TxTDocument.ORDER_FILE_NAME.length());
        Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getDocumentElement();
        assertEquals("8581", order.getAttribute("articleId"));
        NodeList pages = order.getElementsByTagName("page");
        // the cover and the inner pages, the photos on pages of their own
        assertEquals(1 + Integer.parseInt(order.getAttribute("pageCount")), pages.getLength());
        int photos = 0;
        for (int p = 0; p < pages.getLength(); p++) {
            Element page = (Element) pages.item(p);
            // Only direct children of the page are checked, so objects nested deeper are not
            // visited.
            NodeList objects = page.getChildNodes();
            for (int i = 0; i < objects.getLength(); i++) {
                // Text nodes and elements without a file attribute are skipped, so only objects
                // that point at an uploaded file are checked.
                if (!(objects.item(i) instanceof Element) || !((Element) objects.item(i)).hasAttribute("file")) {
                    continue;
                }
                Element o = (Element) objects.item(i);
                byte[] data = files.get(dir + o.getAttribute("file"));
                assertNotNull("not uploaded: " + o.getAttribute("file"), data);
                if (o.getTagName().equals("pdf")) {
                    // This reads the first five bytes as ASCII and compares them with the PDF
                    // header. A file shorter than five bytes makes the String constructor throw.
                    assertTrue(new String(data, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-"));
                } else {
                    // ImageIO.read returns null for data it cannot decode, so such a file fails
                    // here with an exception instead of a width.
                    assertTrue(o.getAttribute("file"), ImageIO.read(new ByteArrayInputStream(data)).getWidth() > 0);
                }
                if (o.getTagName().equals("image")) {
                    photos++;
                    int x = Integer.parseInt(o.getAttribute("x"));
                    // x must lie strictly between 0 and the page's width attribute; a photo at x =
                    // 0 also fails.
                    assertTrue("photo placed off its page: " + x, x > 0 && x < Integer.parseInt(page.getAttribute("width")));
                }
            }
        }
        // Exactly three image objects must be found across all pages.
        assertEquals(3, photos);
    }
}
