package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import oauth.SignInServer;
import xtci.OrderServer;

/**
 * Checkout for a customer of the trading partner whose ordering details offer OpenID Connect
 * sign-in: the partner's sign-in page answers the signed-in customer with a page that posts an ID
 * token to the order service's redirect address, which leads the app's web view back with it; the
 * order service checks the token at the partner and the checkout goes on to its overview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenIdLoginTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;
    private static SignInServer sSignIn;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        sSignIn = SignInServer.start(0);
        String redirect = sOrders.getUrl() + "/ssoRedirect";
        sSignIn.registerClient("photo-app", "app-secret-7", redirect);
        sSignIn.addAccount("lea@partner.example", "lea-pass-1");
        sOrders.offerPartnerSignIn("fnac-openconnect", sSignIn.getUrl(), "photo-app", "app-secret-7", redirect);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
        sSignIn.close();
    }

    @Test
    public void theCustomerSignsInWithThePartnersIdTokenAndReachesTheOverview() throws Exception {
        PartnerLoginTest.signInAtCheckout(signedIn -> {
            // the answer's form posts the ID token to the redirect address as the page loads
            assertEquals(200, signedIn.getResponseCode());
            String html;
            try (InputStream in = signedIn.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(html);
            assertTrue(html.contains("name=\"id_token\"") && action.find());
            return PartnerLoginTest.sendForm(action.group(1), html, "").getHeaderField("Location");
        });
    }
}
