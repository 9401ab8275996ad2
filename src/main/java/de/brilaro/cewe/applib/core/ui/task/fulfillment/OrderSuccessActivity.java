/*
 * Shows the screen after a finished order and then sends the user on to the next screen. onCreate
 * reads the purchase result, the order-info map and the session from the extras that
 * getLaunchIntent writes, starts campaign tracking and calls init. init prepares the content
 * inside a waiting dialog, then shows either a DFM order-code view or the standard success view.
 * The next action of either view runs nextView, which clears the unconfirmed-orders token and
 * opens one of three follow-up screens.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewOrderSuccess;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewOrderSuccessNewV2;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.project.DTOrderInformation.CWOrderInfomation;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Displays the activity, that appears after the order was successfully completed.
 */
public class OrderSuccessActivity extends AppCompatActivity {
    /**
     * Global switch checked first in isAdvertisingCmp; when it is false the CMP advertisement is
     * never chosen, whatever the key account.
     */
    public static boolean ACTIVATE_CMP_ADVERTISEMENT = true;

    private XTCIFulfillmentProcessor.PurchaseResult mPurchaseResult;
    /**
     * Each key is a placed order mapped to a set of project ids; the success view shows only the
     * order ids of the keys.
     */
    private Map<DTOrderInformation.CWOrderInfomation, Set<String>> mOrderInformationToProjectIdsMap;

    /**
     * Set only in initXtciContent, so when the DFM view is shown instead it stays false and
     * nextView cannot pick the CMP advertisement.
     */
    private boolean mShowMPSAdvertisement = false;
    /**
     * Only passed on to the CMP advertisement screen.
     */
    private String mSession;
    /**
     * Extra keys shared by getLaunchIntent, which writes them, and onCreate, which reads them
     * back.
     */
    private static String EXTRA_PURCHASE_RESULT = "extra_purchase_result";
    private static String EXTRA_ORDER_INFO_MAP = "extra_order_info_map";
    private static String EXTRA_SESSION = "extra_session";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPurchaseResult = (XTCIFulfillmentProcessor.PurchaseResult) getIntent().getSerializableExtra(EXTRA_PURCHASE_RESULT);
        // Raw cast: the extra is the HashMap that getLaunchIntent stored, and its generic types
        // are not checked at runtime.
        mOrderInformationToProjectIdsMap = (Map) getIntent().getSerializableExtra(EXTRA_ORDER_INFO_MAP);
        mSession = (String) getIntent().getSerializableExtra(EXTRA_SESSION);

        // Tracking goes through Forked.forkRun and gets the purchase result as read above, which
        // may be null.
        Forked.forkRun(() -> CampaignManager.getInstance(this).track().completed(mPurchaseResult));
        init();
    }

    /**
     * With no purchase result, or a result that is not a late payment, the title is the
     * confirmation text; only a late payment gets the order-intake text.
     */
    private String getActionBarTitle() {
        if (mPurchaseResult == null) {
            return getResources().getString(R.string.sc_completed_order_confirmation);
        }
        return mPurchaseResult.isLatePayment() ? getResources().getString(R.string.sc_completed_order_intake) :
                getResources().getString(R.string.sc_completed_order_confirmation);
    }

    private void init() {
        // All view changes below are deferred to main.runLater; the key account id is captured
        // first so initXtciContent receives it as an argument.
        WaitingDialog.forRunnable(this, false, null, () -> {
            try {
                // try to build the layout suitable for DFM.
                View dfmView = ProjectSpecifics.createDfmOrderCodeView(this, mOrderInformationToProjectIdsMap, () -> nextView());
                // keyaccount of the current client
                int keyaccountId = AbsApplicationCewe.getXtciService(this).getClientData().getKeyaccountId();
                // read here, off the main thread, where initXtciContent asks for them
                SourceCWCloud.getTradingPartnersList(this);
                // finish the initialization in the UI thread
                main.runLater(() -> {
                    // there is no dfm view -> the purchase is not containing a dfm article -> proceed
                    if (dfmView != null) {
                        setContentView(dfmView);
                    } else {
                        initXtciContent(keyaccountId);
                    }
                });
            } catch (InterruptedException e) {
                // Any interruption inside the block is rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Decides the CMP flag for the given key account, fills a ViewOrderSuccessNewV2 with the order
     * ids and wires its next button to nextView.
     */
    private void initXtciContent(int keyaccountId) {
        mShowMPSAdvertisement = isAdvertisingCmp(keyaccountId);

        final String actionBarTitle = getActionBarTitle();

        ViewOrderSuccess view = new ViewOrderSuccessNewV2(this);
        view.getRaisedButtonBar().setActionButtonEnabled(true);
        view.getRaisedButtonBar().setNextButtonClickListener(v -> {
            nextView();
        });
        // Each order-info key becomes its order id, so two orders in the map give a list of two
        // ids.
        view.setModel(CollectionsKt.map(mOrderInformationToProjectIdsMap.keySet(), CWOrderInfomation::getOrderId));
        setContentView(view);

        // The toolbar is looked up only after setContentView, because it comes from the view that
        // was just set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(actionBarTitle);
        // Without a navigation icon the toolbar offers no way back to the checkout.
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    /**
     * The resource flag for the Photoworld advertisement wins over the CMP advertisement, and the
     * start screen comes last. Each branch finishes this activity.
     */
    private void nextView() {
        // The unconfirmed-orders token is cleared before the screen changes, on every branch.
        UnconfirmedOrdersToken.removeUnconfirmed();

        if (getResources().getBoolean(R.bool.uis_ordersuccess_show_photoworld_advertisement)) {
            goToPhotoworldAdvertisement();
        } else if (mShowMPSAdvertisement) {
            goToCMPAdvertisement();
        } else {
            goToPhotoworldAgain();
        }
    }

    /**
     * The order-transfer foreground service is stopped right after the start, since the transfer
     * is over once this screen appears.
     */
    public static void launch(@NonNull Context context, XTCIFulfillmentProcessor.PurchaseResult purchaseResult, final HashMap<CWOrderInfomation, Set<String>> orderInfoMap, String session) {
        context.startActivity(getLaunchIntent(context, purchaseResult, orderInfoMap, session));

        // as soon as the OrderSuccessActivity appears stop the foreground service
        OrderTransferForegroundService.stopForegroundService(context);
    }

    /**
     * The map is taken as a HashMap so it can be stored as a Serializable extra; onCreate reads
     * all three values back under the same keys.
     */
    public static Intent getLaunchIntent(@NonNull Context context, XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
                                         final HashMap<CWOrderInfomation, Set<String>> orderInfoMap, String session) {
        Intent intent = new Intent(context, OrderSuccessActivity.class);
        intent.putExtra(EXTRA_PURCHASE_RESULT, purchaseResult);
        intent.putExtra(EXTRA_ORDER_INFO_MAP, orderInfoMap);
        intent.putExtra(EXTRA_SESSION, session);
        return intent;
    }

    private void goToCMPAdvertisement() {
        // The map is passed on as the HashMap that AdvertisementCMPActivity.getLaunchIntent takes,
        // together with the session.
        startActivity(AdvertisementCMPActivity.getLaunchIntent(this, (HashMap<CWOrderInfomation, Set<String>>) mOrderInformationToProjectIdsMap, mSession));
        finish();
    }

    private void goToPhotoworldAgain() {
        ProjectSpecifics.backToStartAfterCheckout(this, AbsActivityCewe.TabStrategy.CLEAR);
        finish();
    }

    private void goToPhotoworldAdvertisement() {
        startActivity(new Intent(this, OtherAppsAdvertisementActivity.class));
        finish();
    }

    /**
     * True only when the switch is on, the app is not the DM variant and some trading partner's id
     * equals the key account. For example, key account 42 with partners 7 and 42 gives true, and a
     * null or empty list gives false.
     */
    private boolean isAdvertisingCmp(int keyaccountId) {
        AbsApplicationCewe app = AbsApplicationCewe.getInstance(this);
        boolean isDM = app.isDM();

        if (!ACTIVATE_CMP_ADVERTISEMENT) {
            return false;
        }

        if (isDM) {
            return false;
        }

        // This is the list that init already asked for before handing over to the UI thread.
        List<CMPTradingPartner> tradingPartners = SourceCWCloud.getTradingPartnersList(this);
        if (tradingPartners != null) {
            if (Collections.any(tradingPartners, tradingPartner -> tradingPartner.getId() == keyaccountId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        goToPhotoworldAgain();
    }

}
