package de.brilaro.cewe.applib.core.analytics.campaigns;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;

/**
 * Developer tool: sends the analytics' test purchase, to see that campaign reports arrive.
 */
public final class CampaignTest {

    private CampaignTest() {
    }

    public static void test(Context context) {
        AbsApplicationCewe.getAnalytics(context).eventCampaignCustomTesting("CampaignTest", "test purchase");
    }
}
