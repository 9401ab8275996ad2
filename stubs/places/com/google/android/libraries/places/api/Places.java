/*
 * Stand-in for com.google.android.libraries:places (served only at versions that don't resolve
 * here): a plain stand-in of the Places SDK entry point; no Places server is called.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String sApiKey;

    private Places() {
    }

    /**
     * Initializes the SDK with the app's API key.
     */
    public static synchronized void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API key must not be empty");
        }
        sApiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return sApiKey != null;
    }

    /**
     * @throws IllegalStateException when {@link #initialize} was not called before
     */
    public static synchronized PlacesClient createClient(Context context) {
        if (sApiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(context.getApplicationContext());
    }
}
