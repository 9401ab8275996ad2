/*
 * Stand-in for play-services-maps' UiSettings (the maps library needs Google Play services, the
 * device's host program, which this machine has none of).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * The plain map shows no my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
