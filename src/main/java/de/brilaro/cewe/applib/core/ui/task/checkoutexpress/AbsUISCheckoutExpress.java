package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;

/**
 * Base of the express checkout's screen states.
 */
public abstract class AbsUISCheckoutExpress<
        UICtrl extends UIController<?>,
        Act extends AbsActivityCewe<? extends AbsApplicationCewe>
        >
        extends AbsUIS<UICtrl, Act> {

    /**
     * The state is named "ExpressCheckout" for logs and the saved state.
     */
    protected AbsUISCheckoutExpress(UICtrl controller) throws SwitchingException {
        super(controller, "ExpressCheckout");
    }
}
