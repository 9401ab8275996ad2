/*
 * Shows the order confirmation screen after a purchase and decides where its next button leads.
 * The constructor reports the screen to analytics and then calls init. init adds the view, records
 * the campaign completion and posts a runnable to the controller. That runnable sets the action
 * bar title and the order ids, and starts a background check against the trading partner list. The
 * check's main-thread callback sets mIsAdvertisingCMP and enables the action button, and nextView
 * later reads that flag to choose between the other-apps advertisement, the CMP advertisement and
 * the start screen.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.UnconfirmedOrdersToken;
import de.brilaro.cewe.applib.core.ui.task.my_account.UtilMyAccount;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * UI task used after a succeeded purchase process.
 *
 * This UI task shows a UI state implementation of ViewOrderSuccess displaying the order ids
 * and a button that leads either to an advertisement or back to the start screen.
 */
public class UIS_OrderSuccess<UICtrl extends UIController<?>> extends AbsUIS_OrderSuccess {

    /**
     * Set to true only by the main-thread callback of the background partner check. It stays false
     * when that check fails or returns false, and nextView then falls back to the start screen
     * unless the other-apps resource flag is set.
     */
    private boolean mIsAdvertisingCMP = false;
    /**
     * Public static and mutable, so it affects every instance. When it is false, isAdvertisingCmp
     * returns false without reading the customization module or the partner list.
     */
    public static boolean ACTIVATE_CMP_ADVERTISEMENT = true;
    protected ViewOrderSuccess mViewOrderSuccess;

    /**
     * Constructor.
     *
     * @param controller the UIController the UI task is added to
     * @param tag        the UI Task identifier
     * @throws SwitchingException thrown in case of some trouble deep inside the UI machinery ...
     */
    public UIS_OrderSuccess(final UICtrl controller, final String tag, XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
                            final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, String sessionNumber, List<String> orderIdStrings) throws SwitchingException {
        // Delegates with isGoingBackward set to false, so the one-time steps run: usage tracking,
        // writing order information to projects and ending the session.
        this(controller, tag, purchaseResult, orderInformationToProjectIdsMap, sessionNumber, orderIdStrings, false);
    }

    /**
     * Constructor with extra boolean param used to set isGoingBackward
     *
     * @param controller the UIController the UI task is added to
     * @param tag        the UI Task identifier
     * @throws SwitchingException thrown in case of some trouble deep inside the UI machinery ...
     */
    public UIS_OrderSuccess(final UICtrl controller, final String tag, XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
                            final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, String sessionNumber, List<String> orderIdStrings, boolean isGoingBackward) throws SwitchingException {
        super(controller, tag);

        CWMAnalytics analytics = controller.getCEWE().getModule(CWMAnalytics.class);
        analytics.getAnalytics().setActiveScreen(UIS_OrderSuccess.class.getSimpleName(), controller.getActivity());

        // When isGoingBackward is true, the posted runnable skips tracking, writing order
        // information and the session disconnect, so re-entering the screen does not repeat them.
        // The view, title and CMP check are still rebuilt.
        init(purchaseResult, orderInformationToProjectIdsMap, sessionNumber, orderIdStrings, isGoingBackward);
    }

    /**
     * Initializes all the attributes that take some time.
     */
    private void init(final XTCIFulfillmentProcessor.PurchaseResult purchaseResult, final Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, final String sessionNumber, List<String> orderIdStrings, final boolean isGoingBackward) {
        mViewOrderSuccess = new ViewOrderSuccessNewV2(getContext());
        addView(mViewOrderSuccess);

        // Runs on every construction, including when isGoingBackward is true.
        CampaignManager.getInstance(mContext).track().completed(purchaseResult);

        // The remaining setup is posted to the controller rather than run inline. It therefore
        // runs after init has returned and the next-button listener below is already set.
        mController.post(new Runnable() {
            @Override
            public void run() {
                List<String> contentIds = new ArrayList<>();
                //noinspection ConstantConditions
                List<Order> orderList = getCEWE().getModule(CWMCart.class).getCartmanager().getCart().getOrders();
                // Collects one content id per order in the current cart, in cart order and with
                // duplicates kept. An empty cart yields an empty list.
                for (Order order : orderList) {
                    contentIds.add(order.getContentId());
                }

                if (!isGoingBackward) {
                    trackH264Usage(contentIds);
                    writeOrderInformationToProjects(orderInformationToProjectIdsMap);
                }

                String actionBarTitle;
                // A late payment uses the order-intake title. Every other result uses the
                // order-confirmation title.
                if (purchaseResult.isLatePayment())
                    actionBarTitle = getContext().getResources().getString(R.string.sc_completed_order_intake);
                else
                    actionBarTitle = getContext().getResources().getString(R.string.sc_completed_order_confirmation);
                initActionbar(actionBarTitle);

                mViewOrderSuccess.setModel(orderIdStrings);

                // trigger CMP advertisement

                Task.create(Exec.inBackground(),
                        () -> {
                            // Reading the key account id and loading the partner list both happen
                            // on the background executor, off the main thread.
                            return Result.ok(isAdvertisingCmp(getCEWE().getModule(CWMXTCIService.class).getXTCI().getClientData().getKeyaccountId(), getController()));
                        }
                )
                        .whenDone(Exec.inMain(), (Result<Boolean, std.concurrent.AsyncErr> r) -> {
                            // Only an ok result holding true sets the flag. The action button is
                            // enabled either way, so a failed check still lets the user continue
                            // to the start screen.
                            if (r.isOk() && r.get()) {
                                mIsAdvertisingCMP = true;
                            }
                            //Enable buttons
                            mViewOrderSuccess.getRaisedButtonBar().setActionButtonEnabled(true);
                            return Result.noValue();
                        });

                // Ending the session is forked off the current thread. It happens only on forward
                // arrival and only when a My Account link exists. A CodeException is logged at
                // debug level and otherwise ignored.
                if (!isGoingBackward) Forked.forkRun(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (UtilMyAccount.getMyAccountLink(getContext()) != null) {
                                getCEWE().getModule(CWMXTCIService.class).getXTCI().disconnect(null, SessionEndMode.NORMAL, null);
                            }
                        } catch (CodeException e) {
                            Log.d(UIS_OrderSuccess.class, "Could not end session properly!");
                        }
                    }
                });
            }
        });

        // The listener captures the constructor arguments so that the next screen receives the
        // same purchase data.
        mViewOrderSuccess.getRaisedButtonBar().setNextButtonClickListener(view -> nextView(purchaseResult, orderInformationToProjectIdsMap, sessionNumber, orderIdStrings));

        AbsApplicationCewe.getInstance(getContext());
    }

    private void initActionbar(String title) {
        StandardActionbarConfigurator configurator = getActionbarConfigurator();
        // Clears and applies the configurator before the new title is set, so no settings from the
        // previous screen remain. A second apply then publishes the title and the layout flag.
        configurator.clear().apply();

        Log.w(UIS_OrderSuccess.class, "Setting ActionBarCustomView from UIS_OrderSuccess! Title: " + title);

        configurator.setTitle(title);
        configurator.setRespectInLayout(true);
        configurator.apply();
    }

    /**
     * Checks whether the CMP advertisement should be shown for the given key account.
     */
    public boolean isAdvertisingCmp(int keyAccetId, UIController controller) {
        // Returns true only when the switch is on, the customization is not DM, the partner list
        // is non-null and some partner id equals the key account id. For example, key account 42
        // with partner ids [7, 42] gives true, and with [7] gives false.
        if (ACTIVATE_CMP_ADVERTISEMENT) {
            CWMCustomization customization = getController().getCEWE().getModule(CWMCustomization.class);
            if (customization.isCustDm()) return false;
            List<CMPTradingPartner> partners = SourceCWCloud.getTradingPartnersList(getContext());
            return partners != null && Collections.any(partners, tradingPartner -> tradingPartner.getId() == keyAccetId);
        } else return false;
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // Reports the back press as handled, so the hardware back button does not leave this
        // screen.
        return true;
    }

    @Override
    protected boolean releasePriorStateChange(Runnable onSwitch) {
        return false;
    }

    private void nextView(XTCIFulfillmentProcessor.PurchaseResult purchaseResult, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, String sessionNumber, List<String> orderIdStrings) {
        // Invalidate the unconfirmed token
        UnconfirmedOrdersToken.removeUnconfirmed();

        // The resource flag takes precedence over the CMP flag. When both are true, the other-apps
        // advertisement is shown.
        if (getContext().getResources().getBoolean(R.bool.uis_ordersuccess_show_photoworld_advertisement)) {
            setGoingForward(() -> new UIS_OtherAppsAdvertisement<>(getController(), "going to advertisement", purchaseResult, orderInformationToProjectIds, sessionNumber, orderIdStrings));
        } else {
            if (mIsAdvertisingCMP) {
                setGoingForward(() -> new UIS_Advertisement_CMP<>(getController(), "going to cmp advertisement", purchaseResult, orderInformationToProjectIds, sessionNumber, orderIdStrings));
            } else {
                // Without any advertisement, the app returns to the start screen using the
                // backward transition.
                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, getController());
            }
        }
    }
}
