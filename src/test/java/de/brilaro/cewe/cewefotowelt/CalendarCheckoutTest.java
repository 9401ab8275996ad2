package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ordering calendars as a user does from the start: the photo calendar of CalendarJobTest and the
 * advent calendar of AdventCalendarTest in the cart, each checked out as CheckoutTest does. The
 * order service holds the confirmed order with the calendar's order file: its article, a page a
 * side or month, the first page holding the camera roll's photo; the photo, the months' tables and
 * the project file uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarCheckoutTest {

    /** Servers of their own for each calendar: the account that a checkout registers is new there. */
    @Before
    public void startServers() throws Exception {
        CalendarJobTest.startServers();
    }

    @After
    public void stopServers() {
        CalendarJobTest.stopServers();
    }

    @Test
    public void aCalendarIsOrderedWithItsPhotoOnTheCoverAndItsMonths() throws Exception {
        CalendarJobTest calendar = new CalendarJobTest();
        calendar.aCalendarWithACameraRollPhotoOnItsCoverGoesIntoTheCart();
        NodeList pages = orderedPages(calendar.mActivity, "9286");
        // the cover and the twelve months from March, each with its month's table
        assertEquals(13, pages.getLength());
        assertTrue(calendarium(pages, 1).contains(">March "));
        assertTrue(calendarium(pages, 12).contains(">February "));
    }

    @Test
    @Config(application = PosterTest.DevelopmentApp.class)
    public void anAdventCalendarIsOrderedWithItsPhotoOnTheFront() throws Exception {
        AdventCalendarTest advent = new AdventCalendarTest();
        advent.anAdventCalendarWithAPhotoOfTheCameraRollGoesIntoTheCart();
        NodeList pages = orderedPages(advent.mActivity, String.valueOf(CWProjectAdventCalendar.ADV13));
        // its one printed side, over the doors
        assertEquals(1, pages.getLength());
    }

    /** The order's files and the folder of its order file there. */
    private Map<String, byte[]> mFiles;
    private String mDir;

    /** Checks the cart out; the confirmed order's pages, its project file and first page's photo uploaded. */
    private NodeList orderedPages(ActivityCeweFotowelt activity, String articleId) throws Exception {
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = activity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        String orderId = result.getPurchases().get(0).getOrderId();
        assertTrue(CalendarJobTest.sOrders.describeOrder(orderId).startsWith("confirmed"));

        Map<String, byte[]> files = mFiles = CalendarJobTest.sOrders.getOrderFiles(orderId);
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        String dir = mDir = orderFile.substring(0, orderFile.length() - TxTDocument.ORDER_FILE_NAME.length());
        Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getDocumentElement();
        assertEquals(articleId, order.getAttribute("articleId"));
        assertNotNull(files.get(dir + ((Element) order.getElementsByTagName("metafile").item(0)).getAttribute("file")));
        NodeList pages = order.getElementsByTagName("page");
        Element photo = (Element) ((Element) pages.item(0)).getElementsByTagName("image").item(0);
        byte[] data = files.get(dir + photo.getAttribute("file"));
        assertNotNull("not uploaded: " + photo.getAttribute("file"), data);
        assertTrue(ImageIO.read(new ByteArrayInputStream(data)).getWidth() > 0);
        return pages;
    }

    /** The uploaded month table (SVG) of the page. */
    private String calendarium(NodeList pages, int page) {
        Element table = (Element) ((Element) pages.item(page)).getElementsByTagName("calendarium").item(0);
        byte[] svg = mFiles.get(mDir + table.getAttribute("file"));
        assertNotNull("not uploaded: " + table.getAttribute("file"), svg);
        return new String(svg, StandardCharsets.UTF_8);
    }
}
