/*
 * Groups article categories into the tabs of the price list, with each constant holding the
 * article categories it covers. Declaration order matters. AbsViewPriceList takes the first tab
 * that contains a preselected article category and saves tab lists as ordinals, so reordering
 * constants changes what restored settings mean.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum PriceListCategories {

    PHOTOBOOK(new ArticleCategory[]{ArticleCategory.A6Across, ArticleCategory.A5Across, ArticleCategory.A4Quadratic, ArticleCategory.A4, ArticleCategory.A4Across, ArticleCategory.XlQuadratic}),
    PHOTOS(new ArticleCategory[]{ArticleCategory.Photoprint, ArticleCategory.InstantPrint, ArticleCategory.PrintCreative}),
    EVENTBOX(new ArticleCategory[]{ArticleCategory.EventBox}),
    MOBILECASE(new ArticleCategory[]{ArticleCategory.MobileCase}),
    WALLART(new ArticleCategory[]{ArticleCategory.Poster, ArticleCategory.Photoscreen, ArticleCategory.MaterialAcrylGlass, ArticleCategory.MaterialAluDibond, ArticleCategory.MaterialHardFoam}),
    CARDS(new ArticleCategory[]{ArticleCategory.GreetingCard}),
    POSTCARDS(new ArticleCategory[]{ArticleCategory.Postcards}),
    CALENDAR(new ArticleCategory[]{ArticleCategory.Calendar}),
    PURE(new ArticleCategory[]{ArticleCategory.PureBook});

    private final ArticleCategory[] mCategories;

    PriceListCategories(ArticleCategory[] categories) {
        mCategories = categories;
    }

    /**
     * Returns a new mutable list of all tabs in declaration order. PricelistActivity uses it when
     * no settings are given.
     */
    public static List<PriceListCategories> allCategories() {
        ArrayList<PriceListCategories> all = new ArrayList<>();
        Collections.addAll(all, values());
        return all;
    }

    public ArticleCategory[] getArticleCategories() {
        return mCategories;
    }

    /**
     * Wraps this tab in a new one-element mutable list. When passed to PricelistActivity.launch
     * without a preselection, a one-element list opens that tab directly.
     */
    public List<PriceListCategories> asList() {
        List<PriceListCategories> list = new ArrayList<>();
        list.add(this);
        return list;
    }
}
