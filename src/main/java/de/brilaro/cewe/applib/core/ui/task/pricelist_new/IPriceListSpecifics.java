package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.cewe.resources.ArticleProvider;

/**
 * What an app's price list shows for each price list category.
 */
public interface IPriceListSpecifics {

    /**
     * @return whether the app shows prices of the category
     */
    boolean isViewCreatorAvailable(PriceListCategories category);

    /**
     * @param genericCreator the price list's own creator, whose parts a special one may use
     * @return the creator of a category with steps of its own, null where the generic steps do
     */
    IViewCreator createViewCreator(PriceListCategories category, Context context, AbsViewPriceList.IStringProviderPriceList stringProvider,
                                   ArticleProvider articleProvider, ViewCreatorPricelist genericCreator);
}
