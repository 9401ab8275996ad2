package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.ViewTimeLine;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

/**
 * Base of the screen states that carry an order through the fulfillment: the calculated cart that
 * is ordered, the checkout's time line in the action bar, and the screen as the frontend of the
 * fulfillment's event queue. A state that is a {@link XTCIFulfillmentFrontendService} gets the
 * queue's events from its construction on, while its activity runs, until it is released; events
 * that come while it is away wait in the queue.
 */
public abstract class AbsUIS_Fulfillment<
        UICtrl extends UIController<?>,
        Act extends AbsActivityCewe<? extends AbsApplicationCewe>
        >
        extends AbsUIS<UICtrl, Act> {

    /**
     * The cart as it was calculated for the order; null for a resumed order.
     */
    protected CartOrderpartsCalculations mCartCalculated;

    private final FulfillmentEventQueue mEventQueue;

    /**
     * @param calculations the calculated cart; null for a resumed order
     * @param timeline     the checkout's time line, shown in the action bar; may be null
     */
    protected AbsUIS_Fulfillment(UICtrl controller, CartOrderpartsCalculations calculations, ViewTimeLine timeline)
            throws SwitchingException {
        super(controller, "Fulfillment");
        mCartCalculated = calculations;
        if (timeline != null) {
            getActionbarConfigurator().setTimeline(timeline);
        }
        mEventQueue = getCEWE().getModule(CWMFulfillment.class).getEventQueue();
        if (this instanceof XTCIFulfillmentFrontendService) {
            mEventQueue.setFrontend((XTCIFulfillmentFrontendService) this);
        }
    }

    /**
     * The controller's tool bar.
     */
    public UIToolBar getToolBar() {
        return getController().getToolBar();
    }

    @Override
    public void activityOnPause() {
        if (this instanceof XTCIFulfillmentFrontendService) {
            mEventQueue.setFrontend((XTCIFulfillmentFrontendService) this, null);
        }
        super.activityOnPause();
    }

    @Override
    public void activityOnResume() {
        super.activityOnResume();
        if (this instanceof XTCIFulfillmentFrontendService) {
            mEventQueue.setFrontend(null, (XTCIFulfillmentFrontendService) this);
        }
    }

    @Override
    protected void release() {
        if (this instanceof XTCIFulfillmentFrontendService) {
            mEventQueue.setFrontend((XTCIFulfillmentFrontendService) this, null);
        }
        super.release();
    }
}
