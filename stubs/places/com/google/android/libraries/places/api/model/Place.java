/*
 * Stand-in for com.google.android.libraries:places' Place (served only at versions that don't
 * resolve here).
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place found by the autocomplete widget; a location not asked for is null.
 */
public class Place {

    /** The fields a search may fill. */
    public enum Field {
        ID,
        NAME,
        LAT_LNG
    }

    private final LatLng mLatLng;

    public Place(LatLng latLng) {
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
