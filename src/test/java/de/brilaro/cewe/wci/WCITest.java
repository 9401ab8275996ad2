/*
 * Starts a local case catalogue server and publishes its URL under the factory's system property,
 * then builds the client through that factory as the app does. tearDown removes the property and
 * closes the server. The test compares the client's device names with the third
 * semicolon-separated column of the bundled devices.csv and filters them by a name fragment. It
 * then picks one product of a device and checks that its first variant's design data, product info
 * and SVG outline agree.
 */
package de.brilaro.cewe.wci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.applib_mobilecase.WCIFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import wci.CaseCatalogueServer;

/**
 * The phone case client, made as the app makes it, against the local case service: the devices
 * of the app's device list, a device's case products, a variant's design data and outline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WCITest {

    private CaseCatalogueServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CaseCatalogueServer.start(0);
        System.setProperty(WCIFactory.PROPERTY_URL, mServer.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(WCIFactory.PROPERTY_URL);
        mServer.close();
    }

    @Test
    public void devicesProductsAndOutline() throws Exception {
        WCI wci = WCIFactory.createWCI(RuntimeEnvironment.getApplication());
        // Lines starting with # and blank lines are skipped; column index 2 of each remaining line
        // is kept in file order, since the arrays are compared in order.
        List<String> known = Files.readAllLines(Paths.get("src/main/assets/device_db/devices.csv"), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.startsWith("#") && !l.trim().isEmpty()).map(l -> l.split(";")[2]).collect(Collectors.toList());
        // A null filter gives every device; the S23 filter on the next line gives just the two
        // matching names.
        assertArrayEquals(known.toArray(), wci.getDeviceNames(null));
        assertArrayEquals(new String[]{"Samsung Galaxy S23", "Samsung Galaxy S23 Ultra"}, wci.getDeviceNames("S23"));

        List<Product> products = wci.getProducts("Google Pixel 7");
        Product hard = products.stream().filter(p -> p.getProductId() == 7324).findFirst().get();
        assertEquals("Google", hard.getVendor());
        assertEquals(3, hard.getVariants().size());
        String code = hard.getVariants().get(0).getProductCode();

        VariantData data = wci.getProductVariantData(code);
        ProductInfo info = wci.getProductInfo(7324, code, 8001);
        // Both calls describe the same variant, so their widths must agree to a thousandth of a
        // millimetre.
        assertEquals(info.getWidthMM(), data.getWidthMM(), 0.001);
        assertTrue(data.getHeightMM() > data.getWidthMM());
        try (InputStream svg = wci.getProductSVG(code)) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as one string.
            String text = new Scanner(svg, "UTF-8").useDelimiter("\\A").next();
            assertTrue(text.contains("id=\"case_back\""));
        }
    }
}
