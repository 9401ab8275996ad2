package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.view.View;

/**
 * Builds the steps of the price list for the products of one price list category. A step that
 * has nothing to choose gives null and is skipped; onChosen is called once the user has chosen in
 * the step (after the choice is stored in the state).
 */
public interface IViewCreator {

    View createFormatOrTypeView(PriceListState state, View.OnClickListener onChosen);

    View createPaperView(PriceListState state, View.OnClickListener onChosen);

    View createCoverOrSizeView(PriceListState state, View.OnClickListener onChosen);

    View createPriceListView(PriceListState state, View.OnClickListener onChosen);

    /**
     * @return the title of the step the state stands at, null to keep the one shown
     */
    String getTitleForState(PriceListState state);
}
