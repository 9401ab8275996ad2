/*
 * Stand-in for play-services-maps' CameraPosition (the maps library needs Google Play services,
 * the device's host program, which this machine has none of).
 */
package com.google.android.gms.maps.model;

/**
 * Where the map's camera looks: the point in the map's centre and the zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
