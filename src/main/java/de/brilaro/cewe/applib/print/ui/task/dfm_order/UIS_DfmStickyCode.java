package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import android.os.Bundle;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;

import java.util.Collections;

/**
 * Shows the code of a photo station order that the customer has not confirmed yet, first thing
 * when the app starts. Confirming it clears the sticky order and goes to the start screen.
 */
public class UIS_DfmStickyCode<UICtrl extends UIController<?>, Act extends WDYActivity> extends AbsUIS<UICtrl, Act> {

    public UIS_DfmStickyCode(UICtrl controller, DfmOrder order) throws SwitchingException {
        super(controller, UIS_DfmStickyCode.class.getName());
        getActionbarConfigurator().clear().setTitle(getRString(R.string.st_tile_title_instantprint)).apply();
        addView(DfmOrderManager.createOrderCodeView(getContext(), Collections.singletonList(order),
                () -> ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, getController())));
    }

    /**
     * Made again after the activity was recreated: shows the order that is still sticky.
     */
    public UIS_DfmStickyCode(UICtrl controller, Bundle state) throws SwitchingException {
        this(controller, stickyOrder(controller));
    }

    private static DfmOrder stickyOrder(UIController<?> controller) throws SwitchingException {
        DfmOrder order = DfmOrderManager.getLastStickyOrder(controller.getContext());
        if (order == null) {
            throw new SwitchingException("no sticky photo station order");
        }
        return order;
    }

    /**
     * The code can't be left by going back; only the confirming button leaves it.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        return true;
    }
}
