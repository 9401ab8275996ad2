package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.core.i18n.Money;

import java.util.List;
import java.util.TreeSet;

/**
 * The price rows of photo prints, whose price depends on how many are ordered: either a base
 * price for a number of photos and a price for each further one, or prices per piece that fall
 * from some quantities on.
 */
public class PriceCalculatorPhotos {

    private final ArticleProvider mArticleProvider;
    private final Context mContext;

    public PriceCalculatorPhotos(ArticleProvider articleProvider, Context context) {
        mArticleProvider = articleProvider;
        mContext = context;
    }

    private static boolean isPhotoPrint(ArticleCategory[] categories) {
        if (categories == null) {
            return false;
        }
        for (ArticleCategory c : categories) {
            if (c == ArticleCategory.Photoprint || c == ArticleCategory.InstantPrint) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the print has a base price for its first photos
     */
    public boolean handlesAddingBasePrice(DeliveryType deliveryType, Article article, ArticleCategory[] categories) throws EntityNotFoundException {
        if (!isPhotoPrint(categories)) {
            return false;
        }
        List<ImplArticleProvider.PriceWithQuantity> prices = mArticleProvider.getArticlePricesWithQuantity(article.getId(), 1, deliveryType, true);
        return !prices.isEmpty() && DiscountType.PHOTO_BASE_PRICE.getId().equals(prices.get(0).getPrice().getType());
    }

    /**
     * The base price with the photos it covers, and the price of each further photo.
     */
    public void addBaseArticle(List<String> productInformation, List<String> productPrice, DeliveryType deliveryType, Article article) throws EntityNotFoundException {
        List<ImplArticleProvider.PriceWithQuantity> base = mArticleProvider.getArticlePricesWithQuantity(article.getId(), 1, deliveryType, true);
        ImplArticleProvider.PriceWithQuantity first = base.get(0);
        int packageSize = first.getBasePackageSize();
        productInformation.add(mContext.getResources().getQuantityString(R.plurals.copies_x_capital_letter, packageSize, packageSize));
        productPrice.add(format(first));
        List<ImplArticleProvider.PriceWithQuantity> more = mArticleProvider.getArticlePricesWithQuantity(article.getId(), packageSize + 1, deliveryType, true);
        if (more.size() > 1) {
            productInformation.add(mContext.getString(R.string.each_additional_photo));
            productPrice.add(format(more.get(1)));
        }
    }

    /**
     * @return whether the print's price per piece falls from some quantities on
     */
    public boolean handlesAddingPhotoBPrices(Article article, ArticleCategory[] categories) {
        return isPhotoPrint(categories) && tiers(article, null).size() > 1;
    }

    /**
     * One row per quantity from which a price per piece holds.
     */
    public void addNonBaseArticle(List<String> productInformation, List<String> productPrice, DeliveryType deliveryType, Article article) throws EntityNotFoundException {
        for (int quantity : tiers(article, deliveryType)) {
            List<ImplArticleProvider.PriceWithQuantity> prices = mArticleProvider.getArticlePricesWithQuantity(article.getId(), quantity, deliveryType, false);
            productInformation.add(mContext.getResources().getQuantityString(R.plurals.copies_x_capital_letter, quantity, quantity));
            productPrice.add(format(prices.get(0)));
        }
    }

    /**
     * The quantities at which the article's base prices start, of the delivery (all if null).
     */
    private static TreeSet<Integer> tiers(Article article, DeliveryType deliveryType) {
        TreeSet<Integer> quantities = new TreeSet<>();
        if (article.getBasePrices() != null) {
            for (Price p : article.getBasePrices().getPrices()) {
                if (p.getPriceNullable() != null && (deliveryType == null || p.getDeliveryType() == deliveryType.getId())) {
                    quantities.add(Math.max(p.getQuantity(), 1));
                }
            }
        }
        return quantities;
    }

    private String format(ImplArticleProvider.PriceWithQuantity price) {
        return Formatter.formatMoney(mContext, Money.moneyOf(price.getCurrency(), price.getPrice().getPrice()), Asterisks.LEVEL_NONE);
    }
}
