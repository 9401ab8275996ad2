package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullPager;

import java.util.List;

/**
 * The products of the start screen, a page each, opened at the page of the state's product.
 */
public class ViewFull_Products extends ViewSelStateFullPager {

    public ViewFull_Products(ViewContext context, ISelectionState state) {
        super(context, state);
    }

    @Override
    protected List<ISelectionState> initStates() {
        final List<ISelectionState> states = UtilSelectionState.getRootStates(getViewContext());
        // the state shown stands for its product's page (the phone cases of the device chosen), so the pager opens there
        states.replaceAll(s -> s.getProduct() == getState().getProduct() ? getState() : s);
        return states;
    }
}
