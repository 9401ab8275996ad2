package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

/**
 * The page of a chosen state when it fills the start screen: its action bar shows the state's
 * title and the way back.
 */
public class ViewSelStateFullChoicePage extends ViewSelStateChoicePage {

    public ViewSelStateFullChoicePage(ViewContext context, ISelectionState state) {
        super(context, state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onConfigureActionbar();
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();
        onConfigureActionbar();
    }

    public void onConfigureActionbar() {
        UtilActionbar.configureWithState(getViewContext(), getState(), this::onClickBackButton);
    }
}
