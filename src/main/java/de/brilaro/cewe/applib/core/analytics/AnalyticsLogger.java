/*
 * Handles each analytics callback by writing its name and arguments to an SLF4J logger at trace
 * level, and sends nothing anywhere else. reset and the success-page and rate-app callbacks do
 * nothing.
 */
package de.brilaro.cewe.applib.core.analytics;

import android.app.Activity;
import android.app.Application;

import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsLogger extends AbsAnalyticsCewe {

    private Logger mLogger = LoggerFactory.getLogger(AnalyticsLogger.class);

    @Override
    public void onCreate(Application app) {
        mLogger.trace("onCreate {}", app);
    }

    @Override
    public void reset() {

    }

    @Override
    public void eventActivityResume(Activity activity) {
        mLogger.trace("eventActivityResume {}", activity);
    }

    @Override
    public void eventActivityPause(Activity activity) {
        mLogger.trace("eventActivityPause {}", activity);
    }

    @Override
    public void eventCampaign(String id) {
        mLogger.trace("eventCampaign {}", id);
    }

    @Override
    public void eventPartnerSelection(int partnerId, PartnerSelectionType type) {
        mLogger.trace("eventPartnerSelection {} by {}", partnerId, type);
    }

    @Override
    public void eventNetworkProblem(Throwable th) {
        mLogger.trace("eventNetworkProblem {}", th);
    }

    @Override
    public void eventDFMSuccess(int engine) {
        mLogger.trace("eventDFMSuccess {}", engine);
    }

    @Override
    public void eventXTCIOrderSuccess(XTCIFulfillmentProcessor.PurchaseResult purchases) {
        // A null result is skipped. Otherwise there is one trace line for each purchase, showing
        // only its bill sum.
        if (purchases != null) {
            for (XTCIFulfillmentProcessor.XTCIPurchase xtciPurchase : purchases.getPurchases()) {
                mLogger.trace("eventXTCIOrderSuccess {}", xtciPurchase.getBillSum());
            }
        }
    }

    @Override
    public void eventVisitedSuccessPage() {

    }

    @Override
    public void eventClickedRateApp() {

    }

    @Override
    public void eventH264VideoOrdered() {
        mLogger.trace("eventH264VideoOrdered");
    }
}
