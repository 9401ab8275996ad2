package de.brilaro.cewe.applib.core.utils;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;

import java.util.List;

/**
 * Chooses how articles are delivered when the user has not chosen yet.
 */
public final class UtilDelivery {

    private UtilDelivery() {
    }

    /**
     * @return mail order if the article can be sent by mail, else the first delivery type it
     *         offers; null if it offers none
     * @throws EntityNotFoundException when the article is not known
     */
    public static DeliveryType getMailOrderOrFirstAvailableDeliveryType(ArticleProvider articleProvider, int articleId)
            throws EntityNotFoundException {
        return choose(articleProvider.getDeliveryTypes(articleId));
    }

    /**
     * @return mail order if an article of the category can be sent by mail, else the first
     *         delivery type that an article of it offers; null if none offers one
     */
    public static DeliveryType getMailOrderOrFirstAvailableDeliveryType(ArticleProvider articleProvider, ArticleCategory category) {
        DeliveryType first = null;
        for (int articleId : articleProvider.getArticles(category)) {
            final DeliveryType chosen;
            try {
                chosen = choose(articleProvider.getDeliveryTypes(articleId));
            } catch (EntityNotFoundException e) {
                continue;
            }
            if (chosen == DeliveryType.MAIL_ORDER) {
                return chosen;
            }
            if (first == null) {
                first = chosen;
            }
        }
        return first;
    }

    private static DeliveryType choose(List<DeliveryType> deliveryTypes) {
        if (deliveryTypes.contains(DeliveryType.MAIL_ORDER)) {
            return DeliveryType.MAIL_ORDER;
        }
        return deliveryTypes.isEmpty() ? null : deliveryTypes.get(0);
    }
}
