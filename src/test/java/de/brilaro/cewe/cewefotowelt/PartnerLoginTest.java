package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.WebLoginActivity;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import oauth.SignInServer;
import xtci.OrderServer;

/**
 * Checkout for a customer of the trading partner, whose ordering details offer sign-in with the
 * partner's account: the cart's checkout opens the partner's sign-in page (OAuth2 with PKCE at
 * the sign-in stand-in) instead of the registration, the customer signs in there, the app trades
 * the code for a token and signs in at the order service with it, and the checkout goes on to its
 * overview, which asks for the billing address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerLoginTest {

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
        sSignIn.registerClient("photo-app", "app-secret-7", "photoapp://auth-callback");
        sSignIn.addAccount("lea@partner.example", "lea-pass-1");
        sOrders.offerPartnerSignIn(sSignIn.getUrl(), "photo-app", "app-secret-7", "photoapp://auth-callback");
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
    public void theCustomerSignsInThroughThePartnerAndReachesTheOverview() throws Exception {
        signInAtCheckout(signedIn -> {
            assertEquals(302, signedIn.getResponseCode());
            return signedIn.getHeaderField("Location");
        });
    }

    /** What the partner's answer to the sent sign-in form leads the web view to. */
    interface LeadBack {
        String address(HttpURLConnection signedIn) throws Exception;
    }

    /**
     * Prints into the cart, its checkout opens the partner's sign-in page, the customer signs in
     * there, and the page leads back to the app, which goes on to the checkout overview signed in
     * as the partner's customer.
     */
    static void signInAtCheckout(LeadBack leadBack) throws Exception {
        PrintsOrderTest prints = new PrintsOrderTest();
        prints.glossyPrintsOfTwoPhotosGoIntoTheCart();
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = prints;
        prints.tapNext(UIS_Shoppingcart.class);

        // not signed in: the checkout opens the partner's sign-in page
        Intent loginIntent = checkout.awaitStarted(WebLoginActivity.class);
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, loginIntent).setup().get();
        WebView page = prints.await("the sign-in page", () -> {
            List<WebView> views = new ArrayList<>();
            StartTest.collect(login.getWindow().getDecorView(), WebView.class, views);
            return views.isEmpty() || shadowOf(views.get(0)).getLastLoadedUrl() == null ? null : views.get(0);
        });
        // the page as the web view shows it: the customer fills in and sends its form
        String html;
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        HttpURLConnection post = sendForm(shadowOf(page).getLastLoadedUrl(), html, "email=lea%40partner.example&password=lea-pass-1");
        // the web view is led back to the app's address with the code or token
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, leadBack.address(post)));
        prints.await("the sign-in's end", () -> login.isFinishing() ? login : null);
        shadowOf(prints.mActivity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // the checkout goes on to its overview, signed in at the order service as the partner's customer
        String billing = prints.mActivity.getString(R.string.bill_adress);
        prints.await("the checkout overview", () -> prints.ui() instanceof UIS_CheckoutExpress
                && StartTest.texts(prints.mActivity.getWindow().getDecorView()).contains(billing) ? billing : null);
        XTCIService xtci = AbsApplicationCewe.getXtciService(prints.mActivity);
        assertTrue(xtci.isLoggedIn() && xtci.usesOAuthToken());
        assertEquals("lea@partner.example", xtci.getLoginName());
        assertTrue(StartTest.texts(prints.mActivity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("lea@partner.example")));
    }

    /** Posts a page's form to url with the hidden fields of its html and the fields filled in; the answer is not followed. */
    static HttpURLConnection sendForm(String url, String html, String filledIn) throws Exception {
        StringBuilder form = new StringBuilder(filledIn);
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(html);
        while (hidden.find()) {
            form.append(form.length() > 0 ? "&" : "").append(hidden.group(1)).append('=')
                    .append(URLEncoder.encode(hidden.group(2).replace("&quot;", "\"").replace("&amp;", "&"), StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return post;
    }
}
