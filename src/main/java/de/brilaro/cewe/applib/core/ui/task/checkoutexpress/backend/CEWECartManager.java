package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;

import java.util.List;

/**
 * The cart's rules of the express checkout that the price displays share: which way of delivery a
 * price is given for before the customer has chosen one.
 */
public final class CEWECartManager {

    private CEWECartManager() {
    }

    /**
     * The delivery that prices are shown for: by mail where the shop sends by mail, else the
     * shop's first way of delivery.
     *
     * @throws EntityNotFoundException when the shop offers no delivery (no price list)
     */
    public static DeliveryType getDefaultDeliveryType(ArticleProvider provider) throws EntityNotFoundException {
        return pick(provider.getDeliveryTypes());
    }

    /**
     * As {@link #getDefaultDeliveryType}, among the ways the article is delivered.
     */
    public static DeliveryType getDefaultArticleDeliveryType(ArticleProvider provider, int articleId) throws EntityNotFoundException {
        List<DeliveryType> types = provider.getDeliveryTypes(articleId);
        if (types.isEmpty()) {
            return getDefaultDeliveryType(provider);
        }
        return pick(types);
    }

    private static DeliveryType pick(List<DeliveryType> types) throws EntityNotFoundException {
        if (types.isEmpty()) {
            throw new EntityNotFoundException("no delivery type");
        }
        return types.contains(DeliveryType.MAIL_ORDER) ? DeliveryType.MAIL_ORDER : types.get(0);
    }
}
