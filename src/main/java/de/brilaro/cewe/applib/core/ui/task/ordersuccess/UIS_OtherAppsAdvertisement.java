/*
 * Advertises another app after an order and offers a button back to the start screen. The
 * constructor stores the purchase data so that back and up navigation can rebuild the order
 * success screen with it. It then reports the screen and the order-success event to analytics and
 * adds the advertisement view. Next it hands a block to main.run that sets the action bar, link
 * text and header padding, shows the bottom bar and ends the session. Only after that does it
 * create the bottom bar. The block calls show on mViewBottomActionBar, so it must not run before
 * the constructor has assigned the bar.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.graphics.Color;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AnalyticsAdjust;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.ViewSingleBigButtonBottomBar;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This UI task gets called after the order success UIS.
 * It offers information about the Photoworld App and directs the user to Play Store.
 * At the bottom of the screen a button will bring the user back to the start screen.
 */
public class UIS_OtherAppsAdvertisement<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>> extends AbsUIS<UICtrl, Act> {

    private ViewOtherAppsAdvertisement mViewOtherAppsAdvertisement;
    private ViewSingleBigButtonBottomBar mViewBottomActionBar;
    /**
     * This field and the three that follow are kept only so that goBackToOrderSuccess can pass
     * them back to the order success screen.
     */
    private final XTCIFulfillmentProcessor.PurchaseResult mPurchaseResult;
    private final Map<DTOrderInformation.CWOrderInfomation, Set<String>> mOrderInformationToProjectIdsMap;
    private final String mSession;
    private final List<String> mOrderIdStrings;

    /**
     * Constructor.
     *
     * @param controller the UIController the UI task is added to
     * @param tag        the UI Task identifier
     */
    public UIS_OtherAppsAdvertisement(UICtrl controller, String tag, XTCIFulfillmentProcessor.PurchaseResult purchaseResult, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, final String sessionNumber, List<String> orderIdStrings) throws SwitchingException {
        super(controller, tag);

        CWMAnalytics analytics = controller.getCEWE().getModule(CWMAnalytics.class);
        analytics.getAnalytics().setActiveScreen(UIS_OtherAppsAdvertisement.class.getSimpleName(), controller.getActivity());

        mPurchaseResult = purchaseResult;
        mOrderInformationToProjectIdsMap = orderInformationToProjectIdsMap;
        mSession = sessionNumber;
        mOrderIdStrings = orderIdStrings;

        setBackgroundColor(controller.getContext().getResources().getColor(R.color.light_background), false);

        mViewOtherAppsAdvertisement = new ViewOtherAppsAdvertisement(getContext());
        addView(mViewOtherAppsAdvertisement);
        // The order-success analytics event fires on every construction of this screen.
        getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventXTCIOrderSuccess(purchaseResult);

        main.run(() -> {
            List<String> cart = new ArrayList<>();
            for (Order order : getCEWE().getModule(CWMCart.class).getCartmanager().getCart().getOrders()) {
                cart.add(order.getContentId());
            }

            String headline = getContext().getResources().getString(R.string.pure_photoworld_advertisement_header);
            // The link text string is formatted with an empty string as its argument.
            String message = getContext().getResources().getString(R.string.pure_photoworld_advertisement_link_text, "");

            initActionbar(headline);

            mViewOtherAppsAdvertisement.setLinkText(message);
            // A tap on the link is handed to AnalyticsAdjust.adjustOpenPlaystore with this
            // screen's context.
            mViewOtherAppsAdvertisement.setLinkClickListener(view -> AnalyticsAdjust.adjustOpenPlaystore(UIS_OtherAppsAdvertisement.this.getContext()));

            mViewOtherAppsAdvertisement.setHeaderImageForeground(R.drawable.uis_other_apps_advertisement_header_foreground);
            // Each side gets an eighth of the header height, using integer division. For example,
            // a 400 px header gives 50 px on every side, and a 7 px header gives 0.
            mViewOtherAppsAdvertisement.setHeaderViewImageForegroundPadding(mViewOtherAppsAdvertisement.getHeaderViewHeight() / 8, mViewOtherAppsAdvertisement.getHeaderViewHeight() / 8, mViewOtherAppsAdvertisement.getHeaderViewHeight() / 8, mViewOtherAppsAdvertisement.getHeaderViewHeight() / 8);

            mViewBottomActionBar.show();

            // A failure to end the session is only logged at debug level, so the advertisement
            // still shows.
            try {
                getCEWE().getModule(CWMXTCIService.class).getXTCI().disconnect(null, SessionEndMode.NORMAL, null);
            } catch (XTCIServiceException | XTCIException e) {
                Log.d(UIS_OtherAppsAdvertisement.class, "Could not end session properly!");
            }
        });

        // Portrait uses the default bar. Landscape passes a quarter of the controller width, for
        // example 480 for a width of 1920.
        if (!isOrientationLandscape()) {
            mViewBottomActionBar = new ViewSingleBigButtonBottomBar(((UIController<?>) mController).getContext());
        } else {
            mViewBottomActionBar = new ViewSingleBigButtonBottomBar(((UIController<?>) mController).getContext(), ((UIController<?>) mController).getWidth() / 4);
        }
        mViewBottomActionBar.setText(getRString(R.string.pure_back_to_start));
        mViewBottomActionBar.setBarBackgroundColor(Color.TRANSPARENT);
        // The bar's button goes to the start screen, skipping the order success screen.
        mViewBottomActionBar.setOnClickActionButton(view -> nextView());

        addView(mViewBottomActionBar);
    }

    private void initActionbar(String title) {
        UIController.CWActionbarConfigurator configurator = getActionbarConfigurator();
        configurator.clear().apply();
        // The action bar's up action returns to the order success screen with the stored purchase
        // data.
        configurator.setHierarchyUpAction(menuItem -> goBackToOrderSuccess());

        Log.w(UIS_OtherAppsAdvertisement.class, "Setting ActionBarCustomView from UIS_OtherAppsAdvertisement! Title: " + title);

        configurator.setTitle(title);
        configurator.apply();
    }

    public void goBackToOrderSuccess() {
        ProjectSpecifics.switchToUISOrderSuccess(UIStates.UIDirection.Backward, getController(), "going back to UIS_OrderSuccess", mPurchaseResult, mOrderInformationToProjectIdsMap, mSession, mOrderIdStrings);
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // The hardware back button does the same as the up action and reports the press as
        // handled.
        goBackToOrderSuccess();
        return true;
    }

    @Override
    protected boolean releasePriorStateChange(Runnable onSwitch) {
        return false;
    }

    private void nextView() {
        ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, getController());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The advertisement view takes all of the bounds it is given.
        mViewOtherAppsAdvertisement.layout(left, top, right, bottom);

        // The null check covers any layout pass that happens before the bar has been assigned in
        // the constructor.
        if (mViewBottomActionBar != null) {
            // The bar is anchored at the left and bottom edges at its measured size, and its
            // bottom works out to the parent's bottom. For example, with bottom 1000 and a
            // measured height of 120, it spans from 880 to 1000.
            mViewBottomActionBar.layout(left, bottom - mViewBottomActionBar.getMeasuredHeight(), left + mViewBottomActionBar.getMeasuredWidth(), bottom - mViewBottomActionBar.getMeasuredHeight() + mViewBottomActionBar.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are measured with the parent's specs unchanged. The bar is skipped while
        // it is still null.
        mViewOtherAppsAdvertisement.measure(widthMeasureSpec, heightMeasureSpec);

        if (mViewBottomActionBar != null) {
            mViewBottomActionBar.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
