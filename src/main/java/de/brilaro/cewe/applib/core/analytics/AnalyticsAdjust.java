package de.brilaro.cewe.applib.core.analytics;

import android.content.Context;

import de.brilaro.cewe.applib.core.utils.Compat;

import org.slf4j.LoggerFactory;

/**
 * The install attribution of the app's store links (the Adjust service, which has no stand-in
 * here): a link opened through it is counted for the campaign that showed it, and the user lands
 * on the store page. Without the service the click is logged and the store page of the app is
 * opened directly.
 */
public final class AnalyticsAdjust {

    private AnalyticsAdjust() {
    }

    /**
     * Opens the store page from an advertisement, counting the click.
     */
    public static void adjustOpenPlaystore(Context context) {
        LoggerFactory.getLogger(AnalyticsAdjust.class).info("store link of an advertisement opened");
        Compat.openAppStore(context);
    }
}
