/*
 * Stand-in for the old Fabric Crashlytics crash-reporting service (not served here; nothing is
 * sent anywhere). It records what it is given: the keys in a map, and each exception with those
 * keys in the log.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> sKeys = new LinkedHashMap<>();

    private Crashlytics() {
    }

    /**
     * Sets a key that goes with every later report.
     */
    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
        Log.i(TAG, "key " + key + " = " + value);
    }

    /**
     * Records a non-fatal exception with the keys set so far.
     */
    public static synchronized void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception, keys " + sKeys, throwable);
    }
}
