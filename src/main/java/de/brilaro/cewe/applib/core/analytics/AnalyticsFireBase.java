/*
 * Forwards the app's analytics callbacks to Firebase Analytics. onCreate must run before any event
 * method, because it fetches the FirebaseAnalytics instance that they all call, and it switches
 * collection on. The campaign methods set user properties and log fixed event names, mostly with
 * empty bundles. On order success the bill sums of all purchases are added up and the order ids
 * are joined into one transaction id, and both are logged as "ecommerce_purchase". The activity
 * lifecycle callbacks and reset do nothing.
 */
package de.brilaro.cewe.applib.core.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.i18n.Money;

import org.slf4j.LoggerFactory;

/**
 * 
 * Handles Analytics for Firebase Project
 *
 */
public class AnalyticsFireBase extends AbsAnalyticsCewe {
	public static String _PROPERTY_KEYACCOUNT = "keyaccount";

    private FirebaseAnalytics mFirebaseAnalytics;
	private Application mApplication;

	@Override
	public void onCreate(Application app) {
        mApplication = app;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        enableAnalytics();
	}

    @Override
    public void setUserProperty(String propertyName, String property) {
        mFirebaseAnalytics.setUserProperty(propertyName, property);
    }

    /**
     * Sets the four campaign values as user properties before logging the start event, so that
     * this event and later events carry them.
     */
    @Override
    public void eventCampaignStarted(String id, String keyAccount, String country, String cref) {
        // Campaign specific User Parameters
        // Campaign ID
        mFirebaseAnalytics.setUserProperty("campaign_id", id);
        // Campaign Country
        mFirebaseAnalytics.setUserProperty("campaign_country", country);
        // Campaign C_REF
        mFirebaseAnalytics.setUserProperty("campaign_cref", cref);
        // Campaign KEYACCOUNT
        mFirebaseAnalytics.setUserProperty("campaign_keyaccount", keyAccount);

        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign-Start logged");
        mFirebaseAnalytics.logEvent("campaign_started", new Bundle());
    }

    @Override
    public void eventCampaignWelcome() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_welcome logged");
        mFirebaseAnalytics.logEvent("campaign_welcome", new Bundle());
    }

    @Override
    public void eventCampaignShowProduct() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_showproduct logged");
        mFirebaseAnalytics.logEvent("campaign_showproduct", new Bundle());
    }

    @Override
    public void eventCampaignEditor() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_editor logged");
        mFirebaseAnalytics.logEvent("campaign_editor", new Bundle());
    }

    @Override
    public void eventCampaignIntoCart() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_intocart logged");
        mFirebaseAnalytics.logEvent("campaign_intocart", new Bundle());
    }

    @Override
    public void eventCampaignOrderBegin() {
        // Logs the same event name, "campaign_login", as eventCampaignLogin, but without the
        // user_registered parameter.
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_login logged");
        mFirebaseAnalytics.logEvent("campaign_login", new Bundle());
    }

    @Override
    public void eventCampaignOrderDone() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_ordered logged");
        mFirebaseAnalytics.logEvent("campaign_ordered", new Bundle());
    }

    @Override
    public void eventCampaignLogin(boolean memberStatus) {
        Bundle bundle = new Bundle();
        // String concatenation turns the boolean into the text "true" or "false".
        bundle.putString("user_registered", "" + memberStatus);
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_login (user_registered:"+memberStatus+" logged");
        mFirebaseAnalytics.logEvent("campaign_login", bundle);
    }

    @Override
    public void eventCampaignPurchaseCompleted() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_complete logged");
        mFirebaseAnalytics.logEvent("campaign_complete", new Bundle());
    }

    @Override
    public void eventOnStartPageEntered() {
        mFirebaseAnalytics.logEvent("on_startpage", new Bundle());
    }

    @Override
    public void eventOnBuyButtonPressed() {
        mFirebaseAnalytics.logEvent("on_buy", new Bundle());
    }

    @Override
    public void eventOnShoppingCartEntered() {
        mFirebaseAnalytics.logEvent("on_cart", new Bundle());
    }

    @Override
    public void eventXTCIOrderSuccess(XTCIFulfillmentProcessor.PurchaseResult purchases) {
        Bundle bundle = new Bundle();

        // Handle Money: sum up the bill sums of all purchases
        Money sum = null;
        // sum starts as null, so the first purchase's bill sum becomes the starting total and
        // later ones are added to it. With no purchases it stays null and the money block below is
        // skipped.
        for (XTCIFulfillmentProcessor.XTCIPurchase xtciPurchase : purchases.getPurchases()) {
            if (sum == null)
                sum = xtciPurchase.getBillSum();
            else {
                sum = sum.add(xtciPurchase.getBillSum());
            }
        }

        if (sum != null) {
            // The total becomes units.cents text through formatMoney and is parsed back into a
            // double. For example, a value of 1234 becomes "12.34", which becomes 12.34. Any
            // exception here is logged and not rethrown.
            try {
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, sum.getCurrency().getISOCode());
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(formatMoney(sum)));
            } catch (Exception e) {
                LoggerFactory.getLogger(AnalyticsFireBase.class).error("Could not track money", e);
            }
        }

        // Handle Order-Number: join all order ids with "_"
        StringBuilder sb = new StringBuilder();
        // The flag keeps a separator off the front. Order ids A, B and C give "A_B_C", one id
        // gives just that id, and no purchases give an empty string.
        boolean first = true;
        for (XTCIFulfillmentProcessor.XTCIPurchase xtciPurchase : purchases.getPurchases())
        {
            if (first)
            {
                first = false;
            } else {
                sb.append("_");
            }
            sb.append(xtciPurchase.getOrderId());
        }

        // Fall back to an empty currency and a zero value
        if (bundle.getString(FirebaseAnalytics.Param.CURRENCY) == null){
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "");
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, 0.0);
        }
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, sb.toString());
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Ecommerce_purchase logged");
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }

    @Override
    public void eventVisitedSuccessPage() {
        mFirebaseAnalytics.logEvent("order_success_visited", null);
    }

    @Override
    public void eventClickedRateApp() {
        mFirebaseAnalytics.logEvent("order_success_rateit", null);
    }


    @Override
    public void eventActivityResume(Activity activity) {
    }

	@Override
	public void eventActivityPause(Activity activity) {

	}

    @Override
    public void eventCampaignFinished() {
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("Campaign_finished logged");
        mFirebaseAnalytics.logEvent("campaign_finished", new Bundle());
    }

    @Override
    public void eventCampaignCustomTesting(final String name, final String message) {
        // Ignores name and message and logs a purchase event with fixed currency, value and
        // transaction id.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, 13.37);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, "testy");
        LoggerFactory.getLogger(AnalyticsFireBase.class).info("ecommerce_purchase logged");
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }

    private void enableAnalytics(){
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    private void disableAnalytics(){
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    @Override
    public void reset() {

    }

    /**
     * Reads the Money value as hundredths and splits it into whole units and a two-digit
     * remainder. For example, 1205 gives units 12 and cents 5, so the result is "12.05".
     */
    private String formatMoney(Money money)
    {
        if (money == null)
            return "";

        long value = money.getValue();
        int units = (int) (value / 100);
        // Math.abs keeps the remainder positive for negative values, so -1205 gives "-12.05"
        // rather than "-12.-5".
        int cents = (int) Math.abs(value % 100);
        // Cents below 10 get a leading zero, so 5 prints as "05" and not "5".
        return units + "." + (cents < 10 ? "0" + cents : "" + cents);
    }



}
