package de.brilaro.cewe.applib.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Helpers that hide differences between platform versions and devices.
 */
public final class Compat {

    private Compat() {
    }

    /**
     * @return a view id that no other generated id has
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Opens the app's page in the app store, or in the browser when no store app is there.
     */
    public static void openAppStore(Context context) {
        final String packageName = context.getPackageName();
        final Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(store);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
