/*
 * Turns price list tabs, article categories and article ids into display strings and formatted
 * prices for the price list views. Names come from string resources in the given context. Article
 * names and prices come from the article provider of the resources factory looked up in the
 * constructor. Lookup failures are logged and give an empty string instead of an exception.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.i18n.Money;

import org.slf4j.LoggerFactory;

public class StringProviderPriceList implements AbsViewPriceList.IStringProviderPriceList {

    public static final String PRODUCT_DEFAULT_STRING = "";
    private Context mContext;
    private CWResourcesFactory mCWResources;

    /**
     * The factory is fetched once here, and the article provider is requested from it again on
     * every call.
     */
    public StringProviderPriceList(Context context) {
        mContext = context;
        CWMResources cwmResources = AbsApplicationCewe.getInstance(mContext).getCEWEModuleManager()
                .getModule(CWMResources.class);
        mCWResources = cwmResources.getFactory();
    }


    /**
     * Every current tab has its own case, so the empty default name is only reached for constants
     * without a case. The uppercase resource flag applies to every name, the empty one included.
     */
    @Override
    public String getStringForProductCEWE(PriceListCategories iCweProduct) {
        String name;

        switch (iCweProduct) {
            case PHOTOBOOK:
                name = getStringResource(R.string.pl_product_photobook);
                break;
            case WALLART:
                name = getStringResource(R.string.st_tile_title_photoscreens);
                break;
            case PHOTOS:
                name = getStringResource(R.string.fotos);
                break;
            case CARDS:
                name = getStringResource(R.string.pl_product_greetingcards);
                break;
            case POSTCARDS:
                name = getStringResource(R.string.postcard);
                break;
            case CALENDAR:
                name = getStringResource(R.string.calendars);
                break;
            case PURE:
                name = getStringResource(R.string.st_tile_title_pure);
                break;
            case MOBILECASE:
                name = getStringResource(R.string.pl_product_mobilecase);
                break;
            case EVENTBOX:
                name = getStringResource(R.string.productgroup_eventbox);
                break;

            default:
                name = PRODUCT_DEFAULT_STRING;
                break;
        }

        if (mContext.getResources()
                .getBoolean(R.bool.is_main_product_name_uppercase)) {
            name = name.toUpperCase();
        }

        return name;
    }

    /**
     * Finds the tab whose article categories include the given one and returns that tab's name;
     * for example, A5Across gives the photobook name. PrintCreative, InstantPrint and categories
     * in no tab get the empty default instead of the photos name.
     */
    @Override
    public String getStringForProductCEWE(ArticleCategory iCweProduct) {
        for (PriceListCategories tab : PriceListCategories.values()) {
            if (Arrays.contains(tab.getArticleCategories(), iCweProduct)) {
                if (!iCweProduct.equals(ArticleCategory.PrintCreative)
                        && !iCweProduct.equals(ArticleCategory.InstantPrint)) {
                    // Custom names used for pricelist tabs.
                    return getStringForProductCEWE(tab);
                }
            }
        }

        // Use default name
        return PRODUCT_DEFAULT_STRING;
    }

    @Override
    public String getPriceString(int articleId, boolean recalculatedPrice) {
        return UtilProductInfo.getPrice(articleId, recalculatedPrice, mContext,
                mCWResources.getArticleProvider(), false);
    }


    @Override
    public String getPriceString(ArticleCategory... iCategories) {
        String result;

        try {
            Money price = mCWResources.getArticleProvider().getCheapestArticleBasePrice(iCategories);
            result = Formatter.formatMoneyOf(mContext, price, Asterisks.LEVEL_ONE);
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(StringProviderPriceList.class).error("Failed to get price", e);
            result = "";
        }
        return result;
    }


    @Override
    public String getStringResource(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public String getStringForArticle(int articleId) {
        String result;
        try {
            result = mCWResources.getArticleProvider().getArticleById(articleId).getEditorName();
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(StringProviderPriceList.class).error("Failed to get name", e);
            result = "";
        }
        return result;
    }


}
