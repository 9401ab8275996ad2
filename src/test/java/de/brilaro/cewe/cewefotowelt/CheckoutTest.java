/*
 * Checks out a cart of prints with the app's checkout screens, its own order server and an empty
 * content server. Each test fills the cart through its PrintsOrderTest, then addressForm registers
 * a new user and opens the billing address form. Robolectric records the activities the app starts
 * without running them: awaitStarted takes each intent from that record, the test builds the
 * activity itself and destroys the one before. checkOut runs the whole way to the success screen
 * and is package visible; CardCheckoutTest calls it after setting mPrints. Dialogs are found
 * through ShadowDialog's record of shown dialogs.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.form.FormAddress;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.UserLoginActivity;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderPaymentActivity;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderPreparationActivity;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderTransferActivity;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.RadioButtonWithTitle;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.prints.PrintsOrder;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * Ordering the cart as a user does: the prints of PrintsOrderTest in the cart; checkout, where the
 * user registers, enters the billing address and chooses PayPal; the order is produced, declared at
 * the order service, paid on the payment page (which takes no payment), its files go up and it is
 * confirmed. The app shows the order as received, its payment still open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        // An empty directory: the content server has nothing to serve for prints, but the app gets
        // a reachable address.
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    /** The app whose cart is checked out. */
    PrintsOrderTest mPrints;

    @Test
    public void theCartBecomesADeclaredOrderThatStaysUnpaid() throws Exception {
        mPrints = new PrintsOrderTest();
        mPrints.glossyPrintsOfTwoPhotosGoIntoTheCart();
        OrderSuccessActivity success = checkOut();
        Intent successIntent = success.getIntent();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) successIntent.getSerializableExtra("extra_purchase_result");
        // The order id of the first purchase in the result that the app passed to the success
        // screen.
        String orderId = result.getPurchases().get(0).getOrderId();
        String order = sOrders.describeOrder(orderId);
        // The server's description of the order is the message, so a failure shows its state; it
        // must be confirmed and name the prints' order file among its files.
        assertTrue(order, order.startsWith("confirmed") && order.contains(PrintsOrder.ORDER_FILE));
        // Paid on a page that takes no payment, the purchase is marked for late payment and the
        // service still reports the payment open.
        assertTrue(result.isLatePayment());
        assertEquals("open", AbsApplicationCewe.getXtciService(success).getPaymentState(orderId));
    }

    /** An address the check doesn't find: the suggestion the user takes is the address saved and shown. */
    @Test
    public void theChosenSuggestionIsTheAddressSaved() throws Exception {
        mPrints = new PrintsOrderTest();
        mPrints.glossyPrintsOfTwoPhotosGoIntoTheCart();
        android.app.Dialog address = addressForm("ben@example.org");
        type(address, "First name", "Ben");
        type(address, "Last name", "Berg");
        type(address, "Street", "Lange Straße");
        type(address, "House number", "12");
        type(address, "Postcode", "26122");
        // The city differs from Oldenburg, the suggestion the check offers in the next step.
        type(address, "City", "Oldenbrug");
        type(address, "Email", "ben@example.org");
        tapOk(address);
        // the check suggests Oldenburg, chosen at first: the user takes it
        mPrints.await("the suggestion", () -> CloudAccountTest.dialogView(RadioButton.class, r -> r.isChecked()
                && r.getText().toString().contains("Oldenburg")));
        // The OK action is a clickable TextView carrying the platform's ok string, not a Button,
        // so it is found by click listener and text.
        MenuTest.tap(CloudAccountTest.dialogView(TextView.class, v -> v.hasOnClickListeners()
                && mPrints.mActivity.getString(android.R.string.ok).contentEquals(v.getText())));
        // Postcode and corrected city together in the overview show that the suggestion, not the
        // typed address, was saved.
        mPrints.await("the chosen address in the overview", () -> texts().stream().anyMatch(t -> t.contains("26122 Oldenburg")) ? address : null);
    }

    /** Text typed while the form of another country loads stays in the form. */
    @Test
    public void textTypedWhileAnotherCountrysFormLoadsStays() throws Exception {
        mPrints = new PrintsOrderTest();
        mPrints.glossyPrintsOfTwoPhotosGoIntoTheCart();
        android.app.Dialog address = addressForm("cem@example.org");
        // The field of the first country's form is kept, so the new form can later be told from it
        // by identity.
        TextInputWithHint street = mPrints.await("the field Street", () -> field(address, "Street"));
        List<FormAddress> forms = new ArrayList<>();
        StartTest.collect(address.getWindow().getDecorView(), FormAddress.class, forms);
        FormAddress form = forms.get(0);
        // The first country that differs from the selected one; get throws when the form offers
        // only one country.
        form.setSelectedCountry(form.getFieldCountries().getCountries().stream().filter(c -> c != form.getSelectedCountry()).findFirst().get());
        // Typed at once after the switch, while the other country's form is still loading.
        street.setText("Lange Straße");
        // Ends once the Street field is a different object, the rebuilt form's; its text must be
        // the one typed into the old field.
        TextInputWithHint shown = mPrints.await("the other country's form", () -> field(address, "Street") != street ? field(address, "Street") : null);
        assertEquals("Lange Straße", shown.getText());
    }

    /** Pick-up in a store while none is chosen: the overview opens the store finder, and the store chosen there shows. */
    @Test
    public void aStoreIsChosenForThePickUp() throws Exception {
        // The connectivity check asks the content server, so the store finder sees the network as
        // up.
        System.setProperty("connectivity.check.url", sContent.getUrl() + "/");
        // Location permissions, an enabled GPS provider and a simulated fix in Oldenburg let the
        // store finder search near that place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location oldenburg = new Location(LocationManager.GPS_PROVIDER);
        oldenburg.setLatitude(53.1435);
        oldenburg.setLongitude(8.2146);
        oldenburg.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(oldenburg);
        mPrints = new PrintsOrderTest();
        mPrints.glossyPrintsOfTwoPhotosGoIntoTheCart();
        // Only the registration and the overview are needed here; the address form is closed
        // unfilled.
        addressForm("dora@example.org").dismiss();
        tapEditBelow(mPrints.mActivity.getString(R.string.checkout_delivery_title));
        android.app.Dialog delivery = mPrints.await("the ways of delivery", () -> shownDialogWith(RadioGroup.class));
        ((RadioButton) delivery.findViewById(DeliveryType.POINT_OF_SALES.getId())).setChecked(true);
        tapOk(delivery);
        String pickUp = mPrints.mActivity.getString(R.string.delivery_point_of_sales);
        mPrints.await("the pick-up in the overview", () -> texts().contains(pickUp) ? pickUp : null);
        tapEditBelow(pickUp);
        List<ListView> lists = new ArrayList<>();
        // The list is collected anew on each round, and the wait ends only when the first list in
        // the latest dialog holds stores.
        ListView stores = mPrints.await("the stores near Oldenburg", () -> {
            lists.clear();
            StartTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
            return lists.isEmpty() || lists.get(0).getCount() == 0 ? null : lists.get(0);
        });
        // The first store of the list is chosen.
        stores.performItemClick(stores.getChildAt(0), 0, 0);
        String change = mPrints.mActivity.getString(R.string.my_account_change_last_store_button_text);
        List<Button> buttons = new ArrayList<>();
        // Collected anew on each round and taken only when enabled, as the store's button with the
        // change text may show before it can be tapped.
        mPrints.await("the store's button", () -> {
            buttons.clear();
            StartTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, buttons);
            return buttons.stream().filter(b -> b.isEnabled() && change.contentEquals(b.getText())).findFirst().orElse(null);
        }).performClick();
        // pickUp serves only as the non-null result that ends the wait.
        mPrints.await("the store in the overview", () -> texts().contains("Photo store Oldenburg") ? pickUp : null);
    }

    /**
     * Checks the cart out: registration, billing address, PayPal, the declared order, the payment
     * page left unpaid, the files' upload; returns the success screen once it shows the intake.
     */
    OrderSuccessActivity checkOut() throws Exception {
        android.app.Dialog address = addressForm("anna@example.org");
        type(address, "First name", "Anna");
        type(address, "Last name", "Berg");
        type(address, "Street", "Lange Straße");
        type(address, "House number", "12");
        type(address, "Postcode", "26122");
        type(address, "City", "Oldenburg");
        type(address, "Email", "anna@example.org");
        tapOk(address);
        // The typed name in the overview shows that the address was saved; the address dialog is
        // returned only as a non-null result.
        mPrints.await("the billing address in the overview", () -> texts().stream().anyMatch(t -> t.contains("Anna Berg")) ? address : null);

        // the way to pay: PayPal, on the payment provider's page
        String payment = mPrints.mActivity.getString(R.string.payment);
        tapEditBelow(payment);
        android.app.Dialog payments = mPrints.await("the ways to pay", () -> shownDialogWith(RadioButtonWithTitle.class));
        List<RadioButtonWithTitle> radios = new ArrayList<>();
        StartTest.collect(payments.getWindow().getDecorView(), RadioButtonWithTitle.class, radios);
        // get throws when no way to pay mentions PayPal, which fails the test at this step.
        radios.stream().filter(r -> r.getText().toString().contains("PayPal")).findFirst().get().performClick();
        tapOk(payments);
        mPrints.await("PayPal in the overview", () -> texts().stream().anyMatch(t -> t.contains("PayPal")) ? payments : null);
        // Next from the checkout overview starts the order's preparation.
        mPrints.tapNext(UIS_CheckoutExpress.class);

        // the order is produced and declared, then the payment page opens
        ActivityController<OrderPreparationActivity> preparation = Robolectric.buildActivity(OrderPreparationActivity.class,
                awaitStarted(OrderPreparationActivity.class)).setup();
        // The payment intent is awaited before the preparation is destroyed, since the preparation
        // is what starts the payment activity.
        Intent payIntent = awaitStarted(OrderPaymentActivity.class);
        preparation.pause().stop().destroy();
        ActivityController<OrderPaymentActivity> pay = Robolectric.buildActivity(OrderPaymentActivity.class, payIntent).setup();
        // Waits for a web view that has loaded a URL; the shadow only records the URL, so the page
        // is fetched below.
        WebView page = mPrints.await("the payment page", () -> {
            List<WebView> views = new ArrayList<>();
            StartTest.collect(pay.get().getWindow().getDecorView(), WebView.class, views);
            return views.isEmpty() || shadowOf(views.get(0)).getLastLoadedUrl() == null ? null : views.get(0);
        });
        // the page as the web view shows it: the user taps its pay link
        String html;
        // The recorded URL is read over the network as the web view would, to find the link on the
        // page.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Group 1 is the href of the anchor whose text is exactly Pay.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">Pay</a>").matcher(html);
        assertTrue("no pay link on the payment page", link.find());
        // The link's URL is reported to the web view's client as a page start, as a tap on the
        // link begins loading it, so the app reacts as if the user left for that address.
        shadowOf(page).getWebViewClient().onPageStarted(page, link.group(1), null);

        // the files go up, the order is confirmed; the payment is still open
        Intent transferIntent = awaitStarted(OrderTransferActivity.class);
        pay.pause().stop().destroy();
        ActivityController<OrderTransferActivity> transfer = Robolectric.buildActivity(OrderTransferActivity.class, transferIntent).setup();
        Intent successIntent = awaitStarted(OrderSuccessActivity.class);
        transfer.pause().stop().destroy();
        OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, successIntent).setup().get();
        String intake = success.getString(R.string.sc_completed_order_intake);
        List<Toolbar> bars = new ArrayList<>();
        // The first tool bar's title must equal the intake string before the success screen is
        // returned.
        mPrints.await("the order's intake", () -> {
            bars.clear();
            StartTest.collect(success.getWindow().getDecorView(), Toolbar.class, bars);
            return !bars.isEmpty() && intake.contentEquals(bars.get(0).getTitle()) ? intake : null;
        });
        return success;
    }

    /** From the cart: the checkout, where the user registers with the e-mail address, and the overview's billing address form. */
    private android.app.Dialog addressForm(String email) throws Exception {
        // Next in the cart opens the checkout, which, with no user signed in, starts the login.
        mPrints.tapNext(UIS_Shoppingcart.class);

        // not signed in: the checkout opens the login, where the user registers
        Intent loginIntent = awaitStarted(UserLoginActivity.class);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.register_button).performClick();
        android.app.Dialog register = mPrints.await("the registration", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_confirm_password) != null ? d : null;
        });
        ((TextView) register.findViewById(R.id.et_email)).setText(email);
        ((TextView) register.findViewById(R.id.et_password)).setText("secret-99");
        ((TextView) register.findViewById(R.id.et_confirm_password)).setText("secret-99");
        // The registration dialog's OK sends email and the same password twice; the login then
        // finishes with a result.
        tapOk(register);
        mPrints.await("the login's end", () -> login.isFinishing() ? login : null);
        // The login was built apart from the main activity, so its result is handed to the main
        // activity by hand, as onActivityResult would receive it.
        shadowOf(mPrints.mActivity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // the overview asks for a billing address: the user enters one
        String billing = mPrints.mActivity.getString(R.string.bill_adress);
        // Both checks are needed: the overview must be the current UIS and must already show the
        // billing title that tapEditBelow searches for.
        mPrints.await("the checkout overview", () -> mPrints.ui() instanceof UIS_CheckoutExpress
                && StartTest.texts(mPrints.mActivity.getWindow().getDecorView()).contains(billing) ? billing : null);
        tapEditBelow(billing);
        return mPrints.await("the address form", () -> shownDialogWith(TextInputWithHint.class));
    }

    /**
     * Every text under the main activity's decor view, including the checkout overview.
     */
    private List<String> texts() {
        return StartTest.texts(mPrints.mActivity.getWindow().getDecorView());
    }

    /** Taps the edit button that follows the title in the checkout overview. */
    private void tapEditBelow(String title) {
        // Views are walked in the order StartTest.collect lists them; after the first TextView
        // with the title, the next Button is tapped; a Button whose own text is the title only
        // marks the title.
        List<View> views = new ArrayList<>();
        StartTest.collect(mPrints.ui().getView(), View.class, views);
        boolean below = false;
        for (View v : views) {
            if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) {
                below = true;
            } else if (below && v instanceof Button) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no edit button below " + title);
    }

    /** The dialog shown that holds a view of the type. */
    static <T extends View> android.app.Dialog shownDialogWith(Class<T> type) {
        // The first dialog that is still showing and holds a view of the type; dialogs no longer
        // showing keep an empty list and are skipped, and null is returned while none matches.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            List<T> views = new ArrayList<>();
            if (d.isShowing()) {
                StartTest.collect(d.getWindow().getDecorView(), type, views);
            }
            if (!views.isEmpty()) {
                return d;
            }
        }
        return null;
    }

    /** Types into the field of the form whose label starts so, once the form shows it. */
    private void type(android.app.Dialog dialog, String label, String text) throws Exception {
        // await yields the field once the form shows it and the text is set at once; the label
        // goes into the wait's failure message.
        mPrints.await("the field " + label, () -> field(dialog, label)).setText(text);
    }

    /** The field of the form whose label starts so; null while the form doesn't show it. */
    private static TextInputWithHint field(android.app.Dialog dialog, String label) {
        List<TextInputWithHint> fields = new ArrayList<>();
        StartTest.collect(dialog.getWindow().getDecorView(), TextInputWithHint.class, fields);
        // Matched by the start of the hint, so a label such as City also matches a longer hint
        // that begins with it; a field without a hint never matches.
        return fields.stream().filter(f -> f.getHint() != null && f.getHint().toString().startsWith(label)).findFirst().orElse(null);
    }

    /** The next activity that the app started, of the type asked for. */
    Intent awaitStarted(Class<? extends Activity> type) throws Exception {
        // Drains the record of started activities until one of the type shows: intents of other
        // types taken on the way are dropped for later calls, and null keeps the wait going.
        return mPrints.await("the start of " + type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return i;
        });
    }

    /** Taps the OK action of a full-screen dialog's tool bar. */
    static void tapOk(android.app.Dialog dialog) {
        // Only the first tool bar is used, and its first menu item is taken as the OK action.
        List<Toolbar> bars = new ArrayList<>();
        StartTest.collect(dialog.getWindow().getDecorView(), Toolbar.class, bars);
        Menu menu = bars.get(0).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }
}
