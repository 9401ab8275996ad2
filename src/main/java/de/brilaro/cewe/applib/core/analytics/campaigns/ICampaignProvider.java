package de.brilaro.cewe.applib.core.analytics.campaigns;

/**
 * Knows the marketing campaigns of an app: which campaign a campaign link stands for, and which
 * products it promotes.
 */
public interface ICampaignProvider {

    /**
     * @param campaignHash the campaign value of a campaign link
     * @return the id of the campaign, or null when this provider does not know it
     */
    String getCampaignId(String campaignHash);

    /**
     * @param product an article category or a product page, by its name
     * @return whether the campaign promotes the product
     */
    boolean isCampaignProduct(String campaignId, String product);
}
