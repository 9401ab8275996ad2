package de.brilaro.cewe.applib.core.analytics.campaigns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The campaigns of all providers that the app's activities added; the first provider that knows a
 * campaign answers for it.
 */
public final class CampaignProvider implements ICampaignProvider {

    private static final CampaignProvider sInstance = new CampaignProvider();

    private final List<ICampaignProvider> mProviders = new CopyOnWriteArrayList<>();

    private CampaignProvider() {
    }

    public static CampaignProvider getInstance() {
        return sInstance;
    }

    /**
     * Adds a provider; null (an activity without campaigns) and one added before are left out.
     */
    public void addProvider(ICampaignProvider provider) {
        if (provider != null && provider != this && !mProviders.contains(provider)) {
            mProviders.add(provider);
        }
    }

    @Override
    public String getCampaignId(String campaignHash) {
        for (ICampaignProvider provider : mProviders) {
            final String id = provider.getCampaignId(campaignHash);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    @Override
    public boolean isCampaignProduct(String campaignId, String product) {
        for (ICampaignProvider provider : mProviders) {
            if (provider.isCampaignProduct(campaignId, product)) {
                return true;
            }
        }
        return false;
    }
}
