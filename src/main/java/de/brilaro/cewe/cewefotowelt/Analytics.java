package de.brilaro.cewe.cewefotowelt;

import de.brilaro.cewe.applib.core.analytics.campaigns.ICampaignProvider;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;

import java.util.Locale;

/**
 * The analytics parts of the app.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * The marketing campaigns of the app: one campaign for each product of the start screen. A
     * campaign link names the campaign by its id, in any letter case; the campaign promotes the
     * product pages of its product.
     */
    public static final class FotoweltCampaignProvider implements ICampaignProvider {

        private static final FotoweltCampaignProvider sInstance = new FotoweltCampaignProvider();

        private FotoweltCampaignProvider() {
        }

        public static FotoweltCampaignProvider getInstance() {
            return sInstance;
        }

        @Override
        public String getCampaignId(String campaignHash) {
            if (campaignHash == null) {
                return null;
            }
            final Product product = findProduct(campaignHash.trim());
            return product != null ? product.getPageType() : null;
        }

        @Override
        public boolean isCampaignProduct(String campaignId, String product) {
            final Product campaign = campaignId != null ? findProduct(campaignId) : null;
            return campaign != null && campaign.getPageType().equals(product);
        }

        private static Product findProduct(String id) {
            final String pageType = id.toLowerCase(Locale.ROOT);
            for (Product product : Product.values()) {
                if (product.getPageType().equals(pageType)) {
                    return product;
                }
            }
            return null;
        }
    }
}
