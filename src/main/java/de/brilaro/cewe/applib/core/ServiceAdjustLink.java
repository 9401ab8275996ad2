/*
 * An IntentService that, for each intent it handles, calls AnalyticsAdjust.adjustOpenPlaystore
 * with the application instance; the intent's contents are not read.
 */
package de.brilaro.cewe.applib.core;

import android.app.IntentService;
import android.content.Intent;

import de.brilaro.cewe.applib.core.analytics.AnalyticsAdjust;

@Deprecated
public class ServiceAdjustLink extends IntentService {

    public static String VHOST_NAME = "ServiceAdjustLink";

    public ServiceAdjustLink() {
        super(ServiceAdjustLink.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AnalyticsAdjust.adjustOpenPlaystore(AbsApplicationCewe.getInstance(getApplicationContext()));
    }
}
