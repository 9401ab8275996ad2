package de.brilaro.android.core.api;

import android.os.Build;

/**
 * Checks of the Android API level the app runs on.
 */
public final class API {

    private API() {
    }

    public static int getLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return true from Android 3.0 (Honeycomb, API 11) on
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
