package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.widget.FrameLayout;

import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * The view of the express checkout's screen: the overview, and over it the wait state while the
 * checkout is calculated (it also keeps the overview from being touched then).
 */
public class ViewExpressCheckoutParent extends FrameLayout {

    private final ViewExpressCheckout mViewExpressCheckout;
    private final ViewPleaseWait mWait;

    public ViewExpressCheckoutParent(UIController<?> controller, ExpressCheckout expressCheckout, boolean showUnverifiedDataHints) {
        super(controller.getContext());
        mViewExpressCheckout = new ViewExpressCheckout(controller, expressCheckout, showUnverifiedDataHints);
        addView(mViewExpressCheckout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWait = new ViewPleaseWait(getContext());
        mWait.setClickable(true);
        addView(mWait, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWait.setVisibility(GONE);
    }

    public ViewExpressCheckout getViewExpressCheckout() {
        return mViewExpressCheckout;
    }

    /**
     * Enables the buy button again (after a buy that did not lead to an order), as far as the
     * checkout is complete.
     */
    public void enableBtnBuy() {
        mViewExpressCheckout.setBuyEnabled(true);
    }

    public void showWait() {
        mWait.setVisibility(VISIBLE);
        mWait.bringToFront();
    }

    public void hideWait() {
        mWait.setVisibility(GONE);
    }

    /**
     * The screen's activity pauses: an open checkout step is closed, so no dialog outlives the
     * activity; its changes were not confirmed.
     */
    public void onPause() {
        mViewExpressCheckout.closeOpenStep();
    }
}
