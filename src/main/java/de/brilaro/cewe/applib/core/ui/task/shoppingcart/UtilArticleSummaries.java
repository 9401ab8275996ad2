package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.core.i18n.Money;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Prices of projects whose articles are priced over the whole cart: photo prints have a base
 * price for the first photos and a price for each further one, counted over all print projects
 * of the cart, so their price is that of the summed pieces of each article, not of each project.
 */
public final class UtilArticleSummaries {

    private UtilArticleSummaries() {
    }

    public static boolean needsSummarizePrices(ModelProject project) {
        return project.getType() == ProjectType.PHOTODESK_XTCI;
    }

    /**
     * The articles of the projects that need summarized prices, by article id, each with its
     * pieces over all those projects and their price lines.
     */
    public static List<ModelArticleSummary> getSortedArticleSummaries(Context context, List<ModelProject> projects) {
        Map<Integer, Integer> quantities = new TreeMap<>();
        for (ModelProject project : projects) {
            if (!needsSummarizePrices(project)) {
                continue;
            }
            for (Map.Entry<Integer, Integer> e : project.getArticleQuantityMap().entrySet()) {
                Integer before = quantities.get(e.getKey());
                quantities.put(e.getKey(), before == null ? e.getValue() : before + e.getValue());
            }
        }
        ArticleProvider provider = AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider();
        List<ModelArticleSummary> summaries = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : quantities.entrySet()) {
            try {
                List<ImplArticleProvider.PriceWithQuantity> prices = provider.getArticlePricesWithQuantity(e.getKey(), e.getValue(),
                        CEWECartManager.getDefaultArticleDeliveryType(provider, e.getKey()), true);
                if (!prices.isEmpty()) {
                    summaries.add(new ModelArticleSummary(e.getKey(), e.getValue(), prices));
                }
            } catch (EntityNotFoundException ex) {
                // an article the price list no longer holds has no price to show
            }
        }
        return summaries;
    }

    /**
     * The price of all the projects: the summed articles of those that need summarized prices and
     * the price of each other one.
     */
    public static Money getTotalPrice(Context context, List<ModelProject> projects) {
        long total = 0;
        String currency = null;
        for (ModelProject project : projects) {
            if (!needsSummarizePrices(project) && project.getPrice() != null) {
                total += project.getPrice().getValue();
                currency = project.getPrice().getCurrency().getISOCode();
            }
        }
        for (ModelArticleSummary summary : getSortedArticleSummaries(context, projects)) {
            for (ImplArticleProvider.PriceWithQuantity price : summary.getPriceWithQuantities()) {
                total += (long) price.getPrice().getPrice() * price.getQuantity();
                currency = price.getCurrency();
            }
        }
        if (currency == null) {
            try {
                currency = AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider().getCurrency();
            } catch (EntityNotFoundException e) {
                throw new IllegalStateException("no price list", e);
            }
        }
        return Money.moneyOf(currency, total);
    }

    /**
     * One price line: the base price with the photos it covers, or "quantity× price each".
     */
    public static String getPriceText(Context context, ImplArticleProvider.PriceWithQuantity priceWithQuantity) {
        String type = priceWithQuantity.getPrice().getType();
        String money = Formatter.formatMoney(context, Money.moneyOf(priceWithQuantity.getCurrency(),
                priceWithQuantity.getPrice().getPrice()), Asterisks.LEVEL_NONE);
        if (DiscountType.PHOTO_BASE_PRICE.getId().equals(type)) {
            return context.getString(R.string.basic_price_x_photos_for, "" + priceWithQuantity.getBasePackageSize(), money);
        } else if (DiscountType.PHOTO_ADDITIONAL_PRICE.getId().equals(type)) {
            return priceWithQuantity.getQuantity() + "\u00d7 " + context.getString(R.string.each_additional_photo) + " " + money;
        }
        return priceWithQuantity.getQuantity() + "\u00d7 " + context.getString(R.string.every_photo_price, money);
    }
}
