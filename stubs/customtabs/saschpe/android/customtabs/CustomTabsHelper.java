/*
 * Stand-in for saschpe's android-customtabs CustomTabsHelper (not served here). It hands on to
 * the served androidx.browser: a browser that offers custom tabs opens the page, else the fallback.
 */
package saschpe.android.customtabs;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a page in a custom tab when the device has a browser with custom-tab support.
 */
public final class CustomTabsHelper {

    /**
     * Called when no browser on the device offers custom tabs.
     */
    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    private CustomTabsHelper() {
    }

    /**
     * Opens the uri in a custom tab of the browser that supports them, or hands it to the
     * fallback when none does (the fallback may be null: then nothing opens).
     */
    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        final String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(context, uri);
            }
            return;
        }
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }
}
