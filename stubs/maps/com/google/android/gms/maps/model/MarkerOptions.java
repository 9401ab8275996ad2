/*
 * Stand-in for play-services-maps' MarkerOptions (the maps library needs Google Play services, the
 * device's host program, which this machine has none of).
 */
package com.google.android.gms.maps.model;

/**
 * What a marker is made of: its position and title (the plain map shows no titles).
 */
public final class MarkerOptions {

    LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
