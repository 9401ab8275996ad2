package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import de.brilaro.cewe.resources.ArticleCategory;

/**
 * Where the user stands in the price list: the step on screen, the chosen price list category,
 * the article categories or the single article whose prices are shown, and what the view creator
 * of the category keeps for itself.
 */
public class PriceListState {

    /**
     * The steps of the price list, in their order.
     */
    public enum CurrentState {
        CATEGORIES,
        FORMAT_OR_TYPE,
        PAPER,
        COVER_OR_SIZE,
        PRICELIST
    }

    /**
     * What a view creator keeps between its steps.
     */
    public interface IProductSpecificState {
    }

    private CurrentState mCurrentState = CurrentState.CATEGORIES;
    private PriceListCategories mPriceListCategory;
    private ArticleCategory[] mArticleCategoryToShowInPriceList;
    private int mArticleNrToShowInPriceList = -1;
    private IProductSpecificState mProductSpecificState;

    public CurrentState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(CurrentState currentState) {
        mCurrentState = currentState;
    }

    public PriceListCategories getPriceListCategory() {
        return mPriceListCategory;
    }

    /**
     * Choosing a category starts its choices anew: no article, the category's article categories
     * and no state of an earlier view creator.
     */
    public void setPriceListCategory(PriceListCategories priceListCategory) {
        mPriceListCategory = priceListCategory;
        mArticleCategoryToShowInPriceList = priceListCategory.getArticleCategories();
        mArticleNrToShowInPriceList = -1;
        mProductSpecificState = null;
    }

    /**
     * @return the article categories whose prices are shown
     */
    public ArticleCategory[] getArticleCategoryToShowInPriceList() {
        return mArticleCategoryToShowInPriceList;
    }

    /**
     * Choosing article categories starts the choice of their article anew: no article.
     */
    public void setArticleCategoryToShowInPriceList(ArticleCategory... articleCategories) {
        mArticleCategoryToShowInPriceList = articleCategories;
        mArticleNrToShowInPriceList = -1;
    }

    /**
     * @return the article whose prices are shown, -1 for all articles of the categories
     */
    public int getArticleNrToShowInPriceList() {
        return mArticleNrToShowInPriceList;
    }

    public void setArticleNrToShowInPriceList(int articleNr) {
        mArticleNrToShowInPriceList = articleNr;
    }

    public IProductSpecificState getProductSpecificState() {
        return mProductSpecificState;
    }

    public void setProductSpecificState(IProductSpecificState productSpecificState) {
        mProductSpecificState = productSpecificState;
    }
}
