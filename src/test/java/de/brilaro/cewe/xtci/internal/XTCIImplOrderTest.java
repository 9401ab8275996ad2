/*
 * Starts a local order server before each test, builds the order client from its URL and fixed
 * client data, and closes the server afterwards. The test runs one order from start to end. First
 * the article list must not be empty, and a user is set. A billing address whose city does not fit
 * its postal code is refused with a suggested city, and the corrected address is then stored. An
 * order for 60 prints is declared and its sum checked. The same order is refused as a duplicate,
 * its payment state is read and switched on the server, and its file is uploaded before
 * confirming.
 */
package de.brilaro.cewe.xtci.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xtci.OrderServer;

/**
 * The order client against the local order service: a new user's address, an order declared,
 * refused as a duplicate, left unpaid, its file uploaded and the order confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XTCIImplOrderTest {

    private OrderServer mServer;
    private XTCIImpl mXTCI;

    @Before
    public void setUp() throws Exception {
        mServer = OrderServer.start(0);
        mXTCI = new XTCIImpl(new XTCIServerData(mServer.getUrl()), new XTCIClientData(0, 8001, Locale.GERMANY, "android", "1"), null);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void orderIsDeclaredUploadedAndConfirmed() throws Exception {
        assertFalse(mXTCI.getOrderingDetails().getContent().getArticles().getArticles().isEmpty());
        // get() waits for the user update to finish before the address calls start.
        mXTCI.updateUserAsync("anna@example.org", "secret1", false).get();

        Address address = new Address();
        address.setLastname("Muster");
        address.setStreet("Lange Straße 3");
        address.setZip("26122");
        address.setCity("Hamburg");
        address.setIsoCountry("DE");
        try {
            mXTCI.addAddressAsync(address, AddressEnums.Type.Billing, AddressEnums.Status.Unchecked).get();
            fail("an address whose city does not fit its postal code is refused");
        } catch (ExecutionException e) {
            // The failure comes wrapped in an ExecutionException; find picks out the XTCIException
            // with error code 14, whose response lists the suggested cities.
            XTCIException x = XTCIException.find(e, 14);
            assertEquals("Oldenburg", ((AddressCheckResponse) x.getResponse()).getContent().getAddresses().getAddresses()
                    .get(0).getError().getCities().get(0));
        }
        address.setCity("Oldenburg");
        // The id of the stored address is what the order JSON below uses as billingAddress.
        long addressId = mXTCI.addAddressAsync(address, AddressEnums.Type.Billing, AddressEnums.Status.Unchecked).get().getId();

        // The file name in the position must match the name given to the upload further down.
        String order = "{\"positions\":[{\"articleId\":7002,\"quantity\":60,\"files\":[\"0_1/prints.zip\"]}],"
                + "\"billingAddress\":" + addressId + ",\"deliveryType\":\"MAIL_ORDER\",\"paymentMethod\":\"PAYPAL\"}";
        OrderDeclarationResponse declared = mXTCI.declareOrder(order, true);
        String orderId = declared.getContent().getOrderId().getValue();
        // 60 prints at the 50-piece price (14 less 10 %) plus the shipping of prints
        assertEquals(60 * 12 + 299, declared.getContent().getBillSum());
        try {
            // The same JSON sent again with duplicate checking on must fail.
            mXTCI.declareOrder(order, true);
            fail("an equal order is refused while duplicates are checked");
        } catch (XTCIException e) {
            assertEquals(10, e.getErrorcode());
            // The refusal names the earlier order, which is the one just declared.
            assertEquals(orderId, ((OrderDeclarationResponse) e.getResponse()).getContent().getPreviousOrderId().getValue());
        }

        assertEquals("open", mXTCI.getPaymentState(orderId));
        assertTrue(mXTCI.getPaymentForm(orderId).getFormBasedPaymentURL().contains(orderId));
        // The state is changed on the server side, so the client's next read must show paid.
        mServer.setPaymentState(orderId, "paid");
        assertEquals("paid", mXTCI.getPaymentState(orderId));

        File file = File.createTempFile("prints", ".zip");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The upload token comes from the declaration, and the name repeats the file listed in the
        // order.
        mXTCI.uploadOrderFile(orderId, declared.getContent().getUploadToken().getValue(), "0_1/prints.zip", file);
        mXTCI.confirmOrder(orderId);
        // The server records the uploaded file with its size of three bytes.
        assertEquals("confirmed {0_1/prints.zip=3}", mServer.describeOrder(orderId));
        assertEquals("RECEIVED", mXTCI.getOrderInfo(orderId).orders.get(0).status);
    }
}
