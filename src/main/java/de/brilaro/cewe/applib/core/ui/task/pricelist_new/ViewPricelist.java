/*
 * Gives the shared price-list view its app-specific behaviour through one static
 * IPriceListSpecifics, which getPriceListSpecifics hands out for every instance. Every category is
 * reported as available, and only the photo category gets a view creator of its own; the three
 * constructors just pass their arguments on.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.print.ui.task.pricelist_new.view_creator.ViewCreatorPhotos;
import de.brilaro.cewe.resources.ArticleProvider;

/**
 * The price list of the app (see {@link PricelistActivity}): every category; photos have steps of
 * their own (product, then paper), the others the generic ones.
 */
public class ViewPricelist extends AbsViewPriceList {

    /**
     * One instance serves all views because it keeps no state: the context, the providers and the
     * generic creator arrive as arguments of each call.
     */
    private static final IPriceListSpecifics SPECIFICS = new IPriceListSpecifics() {
        @Override
        public boolean isViewCreatorAvailable(PriceListCategories category) {
            return true;
        }

        @Override
        public IViewCreator createViewCreator(PriceListCategories category, Context context, IStringProviderPriceList stringProvider,
                                              ArticleProvider articleProvider, ViewCreatorPricelist genericCreator) {
            // Only PHOTOS gets a ViewCreatorPhotos, which is built with genericCreator; every
            // other category gets null here.
            return category == PriceListCategories.PHOTOS
                    ? new ViewCreatorPhotos(context, stringProvider, articleProvider, genericCreator) : null;
        }
    };

    public ViewPricelist(Context context) {
        super(context);
    }

    public ViewPricelist(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPricelist(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected IPriceListSpecifics getPriceListSpecifics() {
        return SPECIFICS;
    }
}
