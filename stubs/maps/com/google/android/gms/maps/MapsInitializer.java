/*
 * Stand-in for play-services-maps' MapsInitializer (the maps library needs Google Play services,
 * the device's host program, which this machine has none of): the plain map needs nothing set up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @return 0, success
     */
    public static int initialize(Context context) {
        return 0;
    }
}
