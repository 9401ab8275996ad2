package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.view.View;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;

/**
 * The action bar of the start screen: the main bar on a product page, a bar with the way back
 * on a chosen state.
 */
public final class UtilActionbar {

    private UtilActionbar() {
    }

    /**
     * Configures the bar for the state: a product page gets the main bar, a chosen state its title
     * and the way back.
     */
    public static void configureWithState(ViewContext viewContext, ISelectionState state, BackbuttonListener back) {
        if (state.prevChoice() == null) {
            setMain(viewContext, true);
        } else {
            configureWithTitle(viewContext, true, state.getActionBarTitle(viewContext), null, back);
        }
    }

    /**
     * @param showUp     whether the bar offers the way back
     * @param customView shown in the bar, null for none
     */
    public static void configureWithTitle(ViewContext viewContext, boolean showUp, String title, View customView, BackbuttonListener back) {
        final UIController<?>.CWActionbarConfigurator bar = viewContext.getActionbarConfigurator();
        bar.clear();
        bar.setTitle(title);
        if (showUp) {
            bar.setHierarchyUpAction(item -> back.onClickBackButton());
        }
        if (customView != null) {
            bar.setCustomView(customView);
        }
        bar.apply();
    }

    /**
     * The bar of the start screen: the app's name, the standard side menu, and the shopping cart
     * when it holds something.
     */
    public static void setMain(ViewContext viewContext, boolean showCart) {
        final UIController<?>.CWActionbarConfigurator bar = viewContext.getActionbarConfigurator();
        bar.clear();
        bar.setTitle(R.string.app_name);
        bar.enableSideMenu(viewContext.getMainStart().getStandardSideMenu(true));
        if (showCart) {
            bar.showShoppingcartIfNeeded(() -> viewContext.getController().switchToUIStateShoppingCart(UIStates.UIDirection.Forward));
        }
        bar.apply();
    }
}
