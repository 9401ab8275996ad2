/*
 * Stand-in for play-services-maps' SupportMapFragment (the maps library needs Google Play
 * services, the device's host program, which this machine has none of): a fragment showing the
 * plain map of the MapView stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), mMap);
    }

    /**
     * Hands the fragment's map to the callback on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        MapView.ready(mMap, callback);
    }
}
