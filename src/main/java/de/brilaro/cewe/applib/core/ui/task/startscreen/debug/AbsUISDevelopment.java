package de.brilaro.cewe.applib.core.ui.task.startscreen.debug;

import android.content.Context;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;

import java.util.List;

/**
 * Base of the development screen, the first screen in development mode instead of the start
 * screen: the app fills it with its test actions.
 */
public abstract class AbsUISDevelopment extends AbsUIS<UIController<?>, WDYActivity> {

    protected final Context mContext;

    public AbsUISDevelopment(UIController<?> controller) {
        super(controller, AbsUISDevelopment.class.getName());
        mContext = controller.getContext();
        getActionbarConfigurator().clear().apply();
    }

    /**
     * The categories of the price list this screen opens.
     */
    protected abstract List<PriceListCategories> getCategoriesToPricelist();
}
