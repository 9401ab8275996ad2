/*
 * Stand-in for play-services-maps' OnMapReadyCallback (the maps library needs Google Play
 * services, the device's host program, which this machine has none of).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
