package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.cewe.resources.internal.ImplArticleProvider;

import java.util.List;

/**
 * The pieces of one article over several projects and the price lines that their total quantity
 * gets (e.g. a base price for the first photos and a price for each further one).
 */
public class ModelArticleSummary {
    private final int mArticleId;
    private final int mQuantity;
    private final List<ImplArticleProvider.PriceWithQuantity> mPriceWithQuantities;

    public ModelArticleSummary(int articleId, int quantity, List<ImplArticleProvider.PriceWithQuantity> priceWithQuantities) {
        mArticleId = articleId;
        mQuantity = quantity;
        mPriceWithQuantities = priceWithQuantities;
    }

    public int getArticleId() {
        return mArticleId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public List<ImplArticleProvider.PriceWithQuantity> getPriceWithQuantities() {
        return mPriceWithQuantities;
    }
}
