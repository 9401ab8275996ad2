/*
 * Stand-in for play-services-maps' CameraUpdate (the maps library needs Google Play services, the
 * device's host program, which this machine has none of).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A move of the camera to a point, keeping its zoom or setting a new one.
 */
public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(mTarget, mZoom != null ? mZoom : from.zoom);
    }
}
