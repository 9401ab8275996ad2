/*
 * Stand-in for com.google.android.libraries:places' client (served only at versions that don't
 * resolve here); the app only creates it.
 */
package com.google.android.libraries.places.api.net;

import android.content.Context;

/**
 * A client of the Places SDK, bound to the application context.
 */
public final class PlacesClient {

    private final Context mContext;

    public PlacesClient(Context context) {
        mContext = context;
    }
}
