/*
 * Stand-in for play-services-maps' Marker (the maps library needs Google Play services, the
 * device's host program, which this machine has none of).
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker that the map keeps until it is removed.
 */
public final class Marker {

    private final List<Marker> mMarkers;
    private final LatLng mPosition;

    /**
     * A marker of the options, kept in the map's list of markers.
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        mMarkers = markers;
        mPosition = options.mPosition;
        markers.add(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMarkers.remove(this);
    }
}
