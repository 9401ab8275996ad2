package de.brilaro.cewe.resources;

import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.i18n.Money;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The catalogue: the articles and add-ons that the order service offers, with their prices, and
 * the categories, papers and covers that the resource database gives them. Prices are in the
 * smallest unit of the currency (cents).
 */
public interface ArticleProvider {

    /**
     * Hands over the order service module, which knows the key account.
     */
    void setXTCI(CWMXTCIService xtci);

    /**
     * @return the configuration the provider reads, e.g. the deactivated articles
     */
    TypedMap getConfiguration();

    /**
     * @return the time the catalogue was last stored from the order service
     * @throws EntityNotFoundException if it never was
     */
    Date getLastUpdated() throws EntityNotFoundException;

    // ------------------------------------------------------------------ articles

    /**
     * @throws EntityNotFoundException if the order service does not offer the article, or it is
     *                                 deactivated
     */
    Article getArticleById(int articleId) throws EntityNotFoundException;

    boolean hasArticle(int articleId);

    /**
     * @return the name of the article, null if it is unknown
     */
    String getName(int articleId);

    /**
     * @throws EntityNotFoundException if the article is unknown
     */
    List<ArticleCategory> getArticleCategories(int articleId) throws EntityNotFoundException;

    /**
     * @return the offered articles that have any of the categories, ascending
     */
    List<Integer> getArticles(ArticleCategory... categories);

    /**
     * @return the offered articles that have all of the categories, ascending
     */
    List<Integer> getArticlesByCategories(ArticleCategory... categories);

    /**
     * @return the offered articles of the category, those that also have the preferred category
     * first
     */
    List<Integer> getPreferredArticles(ArticleCategory preferred, ArticleCategory category);

    ArticlePaper getPaper(int articleId) throws EntityNotFoundException;

    ArticleCover getCover(int articleId) throws EntityNotFoundException;

    /**
     * @return for each paper of the category's articles, those articles, in the category's order
     */
    Map<ArticlePaper, List<Integer>> getPapers(ArticleCategory category) throws EntityNotFoundException;

    /**
     * @return for each paper of the category's articles with the cover, the first such article
     */
    Map<ArticlePaper, Integer> getPapers(ArticleCategory category, ArticleCover cover) throws EntityNotFoundException;

    /**
     * @return for each paper of the category's articles, the one with the lowest base price
     */
    Map<ArticlePaper, Integer> getCheapestPapers(ArticleCategory category) throws EntityNotFoundException;

    /**
     * @return the first article of the category with the cover and the paper
     * @throws EntityNotFoundException if the category has no such article
     */
    Article getArticle(ArticleCategory category, ArticleCover cover, ArticlePaper paper) throws EntityNotFoundException;

    /**
     * @return for each cover of the category's articles, the papers it comes with
     */
    Map<ArticleCover, List<ArticlePaper>> getCovers(ArticleCategory category) throws EntityNotFoundException;

    // ------------------------------------------------------------------ add-ons

    boolean hasAddon(int addonId);

    /**
     * @throws EntityNotFoundException if the order service does not offer the add-on
     */
    AddOn getAddOnById(int addonId) throws EntityNotFoundException;

    /**
     * @return the add-ons linked to the article
     */
    List<AddOn> getAddOnByArticle(int articleId);

    /**
     * @return the add-ons of the category linked to the article
     * @throws EntityNotFoundException if the order service's catalogue is not there yet
     */
    List<AddOn> getAddOnsByArticle(int articleId, AddonCategory category) throws EntityNotFoundException;

    /**
     * @param id     an add-on, or an article for the categories of its add-ons
     * @param filter if given, only these categories are returned
     * @return the categories, each once
     */
    List<AddonCategory> getAddonCategories(int id, AddonCategory... filter);

    // ------------------------------------------------------------------ prices

    String getCurrency() throws EntityNotFoundException;

    InputSource getInputSource() throws EntityNotFoundException;

    /**
     * @return the price of one piece of the article, by mail order (or the first delivery type it
     * has) from this input source
     * @throws EntityNotFoundException if the article or its price is unknown
     */
    Money getArticleBasePrice(int articleId) throws EntityNotFoundException;

    /**
     * @return the lowest base price of the articles of the categories
     * @throws EntityNotFoundException if none of them has a price
     */
    Money getCheapestArticleBasePrice(ArticleCategory... categories) throws EntityNotFoundException;

    /**
     * @return the lowest price of one piece when the quantity is ordered, discounts included
     * @throws EntityNotFoundException if the article or its price is unknown
     */
    Money getCheapestPossibleArticlePrice(int articleId, int quantity, DeliveryType deliveryType, InputSource inputSource) throws EntityNotFoundException;

    /**
     * @param withDiscounts whether discounts count: quantity discounts, or a base price for a
     *                      package of pieces with a price for each further piece
     * @return the lines the price of the quantity is made of
     * @throws EntityNotFoundException if the article or its price is unknown
     */
    List<de.brilaro.cewe.resources.internal.ImplArticleProvider.PriceWithQuantity> getArticlePricesWithQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean withDiscounts) throws EntityNotFoundException;

    /**
     * @param withDiscounts as for {@link #getArticlePricesWithQuantity}
     * @return the price of the quantity, the sum of its lines
     * @throws EntityNotFoundException if the article or its price is unknown
     */
    Money getArticlePriceMultipliedByQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean withDiscounts) throws EntityNotFoundException;

    /**
     * @param articleQuantity the quantity of the article, which picks the price tier when the
     *                        add-on inherits the article's quantity discount
     * @return the price of the add-on quantity
     * @throws EntityNotFoundException if the add-on or its price is unknown
     */
    Money getAddonPrice(int articleId, int articleQuantity, int addonId, int addonQuantity, DeliveryType deliveryType) throws EntityNotFoundException;

    /**
     * The add-on price for one piece of the article.
     */
    Money getAddonPrice(int articleId, int addonId, int addonQuantity, DeliveryType deliveryType) throws EntityNotFoundException;

    // ------------------------------------------------------------------ delivery and payment

    List<DeliveryType> getDeliveryTypes() throws EntityNotFoundException;

    /**
     * @return the delivery types that the article has prices for
     */
    List<DeliveryType> getDeliveryTypes(int articleId) throws EntityNotFoundException;

    /**
     * @return the fee of the shipment, null if the order service names none
     */
    Money getShipmentFees(ShipmentMethod shipmentMethod, DeliveryType deliveryType, int inputSource);

    String getNameForShipmentMethod(ShipmentMethod shipmentMethod);

    List<Transfer> getTransfers() throws EntityNotFoundException;

    /**
     * @return the fee of the payment method, null if it has none
     */
    Money getPaymentPrice(PaymentMethod method) throws EntityNotFoundException;

    String getPaymentName(PaymentMethod method) throws EntityNotFoundException;

    String getCreditCardName(CreditCard creditCard) throws EntityNotFoundException;

    String getOnlineTransferMethodName(String onlineTransferMethod) throws EntityNotFoundException;

    List<Country> getCountries() throws EntityNotFoundException;

    /**
     * @return the key account the app orders for
     */
    int getKeyaccount() throws EntityNotFoundException;
}
