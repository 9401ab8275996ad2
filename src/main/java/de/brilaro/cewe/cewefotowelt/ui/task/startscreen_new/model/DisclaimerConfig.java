package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

/**
 * Which price disclaimer a page shows, and the price list it leads to: the categories of the list
 * and the one opened first.
 */
public class DisclaimerConfig {

    private final PriceDisclaimer.DisclaimerType mType;
    private final ArticleCategory mCategory;
    private final List<PriceListCategories> mPriceListCategories;

    /**
     * @param category            the category the price list opens at, null for none
     * @param priceListCategories the categories of the price list, null for no price list
     */
    public DisclaimerConfig(PriceDisclaimer.DisclaimerType type, ArticleCategory category, List<PriceListCategories> priceListCategories) {
        mType = type;
        mCategory = category;
        mPriceListCategories = priceListCategories;
    }

    public PriceDisclaimer.DisclaimerType getType() {
        return mType;
    }

    public ArticleCategory getCategory() {
        return mCategory;
    }

    public List<PriceListCategories> getPriceListCategories() {
        return mPriceListCategories;
    }

    /**
     * @return whether a disclaimer is shown at all
     */
    public boolean isShown() {
        return mType != null && mType != PriceDisclaimer.DisclaimerType.NONE;
    }
}
