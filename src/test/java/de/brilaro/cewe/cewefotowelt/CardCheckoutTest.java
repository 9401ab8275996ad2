package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.brilaro.applib_mobilecase.WCIFactory;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.xtci.XTCIServerData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

import wci.CaseCatalogueServer;
import xtci.OrderServer;

/**
 * Ordering a greeting card and a phone case as a user does from the start: the card of CardTest
 * and the case of PhoneCaseTest, each with its camera roll photo, checked out as CheckoutTest
 * does. The order service holds each confirmed order with its order file and the files of its
 * pages: the camera roll's photo on the card's front (red), and over the case's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardCheckoutTest {

    private static CaseCatalogueServer sCases;

    @BeforeClass
    public static void startServers() throws Exception {
        CardTest.startServers();
        sCases = CaseCatalogueServer.start(0);
        System.setProperty(WCIFactory.PROPERTY_URL, sCases.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        CardTest.stopServers();
        sCases.close();
    }

    /** Each test's user registers anew: an order service of its own, without the other test's user. */
    @Before
    public void newOrderService() throws Exception {
        CardTest.sOrders.close();
        CardTest.sOrders = OrderServer.start(0);
        System.setProperty(XTCIServerData.PROPERTY_URL, CardTest.sOrders.getUrl());
    }

    @Test
    public void aCardIsOrderedWithItsPhotoOnItsFront() throws Exception {
        CardTest card = new CardTest();
        card.aDesignOfAnOccasionOpensTheCardInItsEditor();
        Map<String, byte[]> files = checkOut(card.mActivity);
        Element order = orderFile(files);
        assertEquals("7235", order.getAttribute("articleId"));
        Element front = (Element) order.getElementsByTagName("page").item(0);
        BufferedImage photo = photo(files, (Element) front.getElementsByTagName("image").item(0));
        assertEquals(0xf00000, photo.getRGB(photo.getWidth() / 2, photo.getHeight() / 2) & 0xf0f0f0);
        // the design over it, as a PDF
        byte[] design = files.get(sDir + ((Element) front.getElementsByTagName("pdf").item(0)).getAttribute("file"));
        assertEquals("%PDF-", new String(design, 0, 5, StandardCharsets.US_ASCII));
    }

    @Test
    public void aPhoneCaseIsOrderedWithItsPhotoOnItsPage() throws Exception {
        PhoneCaseTest phoneCase = new PhoneCaseTest();
        phoneCase.aCaseWithAPhotoOfTheCameraRollGoesIntoTheCart();
        Map<String, byte[]> files = checkOut(phoneCase.mActivity);
        Element order = orderFile(files);
        assertEquals(1, order.getElementsByTagName("page").getLength());
        Element page = (Element) order.getElementsByTagName("page").item(0);
        // the photo alone, over the whole page: the case's outline and the phone's picture are not printed
        assertEquals(1, page.getElementsByTagName("*").getLength());
        Element image = (Element) page.getElementsByTagName("image").item(0);
        assertEquals("IMG_0.jpg", image.getAttribute("text"));
        assertEquals(page.getAttribute("width") + "x" + page.getAttribute("height"), image.getAttribute("width") + "x" + image.getAttribute("height"));
        assertTrue(photo(files, image).getWidth() > 0);
    }

    private static String sDir;

    /** Checks the cart out; the files of the confirmed order. */
    private static Map<String, byte[]> checkOut(ActivityCeweFotowelt activity) throws Exception {
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = activity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        String orderId = result.getPurchases().get(0).getOrderId();
        assertTrue(CardTest.sOrders.describeOrder(orderId).startsWith("confirmed"));
        return CardTest.sOrders.getOrderFiles(orderId);
    }

    private static Element orderFile(Map<String, byte[]> files) throws Exception {
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        sDir = orderFile.substring(0, orderFile.length() - TxTDocument.ORDER_FILE_NAME.length());
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getDocumentElement();
    }

    /** The uploaded file of a page's image. */
    private static BufferedImage photo(Map<String, byte[]> files, Element image) throws Exception {
        byte[] data = files.get(sDir + image.getAttribute("file"));
        assertNotNull("not uploaded: " + image.getAttribute("file"), data);
        return ImageIO.read(new ByteArrayInputStream(data));
    }
}
