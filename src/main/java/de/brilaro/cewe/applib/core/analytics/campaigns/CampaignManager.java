package de.brilaro.cewe.applib.core.analytics.campaigns;

import android.content.Context;
import android.content.SharedPreferences;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Follows the user through a marketing campaign: a campaign link starts it, and each step of the
 * way to an order is reported to the analytics while it runs; the completed purchase ends it. The
 * running campaign is kept across starts of the app.
 */
public final class CampaignManager {

    /** What the analytics are told about the user, taken from campaign links. */
    public enum UserProperty {
        KA("keyaccount"),
        COUNTRY("country"),
        CREF("cref");

        private final String mKey;

        UserProperty(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    private static final String PREFERENCES = "campaigns";
    private static final String KEY_RUNNING = "running";

    private static CampaignManager sInstance;

    private final Context mContext;
    private final Map<UserProperty, String> mUserProperties = new EnumMap<>(UserProperty.class);
    private final Tracker mTracker = new Tracker();

    private CampaignManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CampaignManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CampaignManager(context);
        }
        return sInstance;
    }

    private AbsAnalyticsCewe analytics() {
        return AbsApplicationCewe.getAnalytics(mContext);
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** @return the id of the running campaign, or null */
    public String getRunningCampaign() {
        return preferences().getString(KEY_RUNNING, null);
    }

    public synchronized void setUserProperty(UserProperty property, String value) {
        mUserProperties.put(property, value);
        analytics().setUserProperty(property.getKey(), value);
    }

    /**
     * Starts the campaign of a campaign link; a link no provider knows is only logged.
     */
    public synchronized void startCampaign(String campaignHash) {
        final String id = CampaignProvider.getInstance().getCampaignId(campaignHash);
        if (id == null) {
            LoggerFactory.getLogger(CampaignManager.class).info("unknown campaign: {}", campaignHash);
            return;
        }
        preferences().edit().putString(KEY_RUNNING, id).apply();
        analytics().eventCampaignStarted(id, mUserProperties.get(UserProperty.KA),
                mUserProperties.get(UserProperty.COUNTRY), mUserProperties.get(UserProperty.CREF));
        analytics().eventCampaignWelcome();
    }

    /**
     * @return the steps to report; they are reported only while a campaign runs
     */
    public Tracker track() {
        return mTracker;
    }

    /**
     * The steps of the way to an order.
     */
    public final class Tracker {

        private boolean promotes(String campaign, Collection<String> products) {
            for (String product : products) {
                if (CampaignProvider.getInstance().isCampaignProduct(campaign, product)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A product page is shown; reported if the campaign promotes it.
         *
         * @param pageType the page, named by its string form
         */
        public void showProducts(Object pageType) {
            final String campaign = getRunningCampaign();
            if (campaign != null && CampaignProvider.getInstance().isCampaignProduct(campaign, String.valueOf(pageType))) {
                analytics().eventCampaignShowProduct();
            }
        }

        /**
         * The checkout starts with articles of these categories; reported if the campaign
         * promotes one of them.
         */
        public void orderprocess_begin(Collection<String> articleCategories) {
            final String campaign = getRunningCampaign();
            if (campaign != null && promotes(campaign, articleCategories)) {
                analytics().eventCampaignOrderBegin();
            }
        }

        /**
         * The checkout is done with articles of these categories; reported if the campaign
         * promotes one of them.
         */
        public void orderprocess_done(Collection<String> articleCategories) {
            final String campaign = getRunningCampaign();
            if (campaign != null && promotes(campaign, articleCategories)) {
                analytics().eventCampaignOrderDone();
            }
        }

        /**
         * @param memberStatus whether the user was registered already
         */
        public void login(boolean memberStatus) {
            if (getRunningCampaign() != null) {
                analytics().eventCampaignLogin(memberStatus);
            }
        }

        /**
         * The order was placed: the campaign reached its goal and ends.
         */
        public void completed(XTCIFulfillmentProcessor.PurchaseResult purchaseResult) {
            synchronized (CampaignManager.this) {
                if (getRunningCampaign() == null || purchaseResult == null) {
                    return;
                }
                preferences().edit().remove(KEY_RUNNING).apply();
            }
            analytics().eventCampaignPurchaseCompleted();
            analytics().eventCampaignFinished();
        }
    }
}
