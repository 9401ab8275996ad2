/*
 * Supplies price-list strings for photo products by wrapping another string provider. Only the
 * name lookup by ArticleCategory is answered here; every other method forwards to the delegate
 * unchanged.
 */
package de.brilaro.cewe.applib.print.ui.task.pricelist_new.view_creator;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.util.printutils.UtilCreativePrintArticles;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

/**
 * PriceList Informationen für ein Photoprodukt
 */
public class StringProviderPhotos implements AbsViewPriceList.IStringProviderPriceList {
    /**
     * Receives every request this class does not answer itself. It is set once in the constructor.
     */
    private AbsViewPriceList.IStringProviderPriceList mDelegate;
    private ArticleProvider mArticleProvider;
    private Context mContext;

    public StringProviderPhotos(Context c, AbsViewPriceList.IStringProviderPriceList delegate, ArticleProvider articleProvider) {
        mContext = c;
        mDelegate = delegate;
        mArticleProvider = articleProvider;
    }

    @Override
    public String getStringForProductCEWE(PriceListCategories category) {
        return mDelegate.getStringForProductCEWE(category);
    }

    /**
     * Liefert einen String für das Produkt
     *
     * @param productCewe ArticleCategory, für den der String erzeigt werden soll
     * @return prodCewe als String
     */
    @Override
    public String getStringForProductCEWE(ArticleCategory productCewe) {
        switch (productCewe) {
            case Photoprint:
                // The photoprint name depends on whether premium matte photos are available in
                // this context. If they are, a fixed premium-photo string is returned; otherwise
                // the name comes from the photoprint article helper.
                if (UtilGlossMat.hasPremiumPhotosMat(mContext)) {
                    return mContext.getString(R.string.productgroup_premiumphoto);
                } else {
                    return UtilXtciPrintArticles.getPhotoprintProductName(mContext);
                }
            case PrintCreative:
                return UtilCreativePrintArticles.getPhotoprintProductName(mContext);
            case InstantPrint:
                // Resolved through getStringResource, which itself forwards to the delegate.
                return getStringResource(R.string.st_tile_title_instantprint);
            default:
                // Any other category yields an empty string rather than a delegate lookup.
                return "";
        }
    }

    @Override
    public String getPriceString(int productCewe, boolean grossPriceOnly) {
        return mDelegate.getPriceString(productCewe, grossPriceOnly);
    }

    @Override
    public String getPriceString(ArticleCategory... categories) {
        return mDelegate.getPriceString(categories);
    }

    @Override
    public String getStringResource(int resourceId) {
        return mDelegate.getStringResource(resourceId);
    }

    @Override
    public String getStringForArticle(int articleCewe) {
        return mDelegate.getStringForArticle(articleCewe);
    }
}
