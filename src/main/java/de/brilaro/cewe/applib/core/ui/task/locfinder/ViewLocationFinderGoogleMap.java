/*
 * Combines a Google map with the store list: the list does the searching, picking and extra view,
 * and reports each new set of shown stores through its listener, which the map turns into markers.
 * The map arrives asynchronously, so mMap stays null until the getMapAsync callback. Options and
 * stores given before then are kept and applied in that callback. A marker tap goes back into the
 * list's pick, so map and list share one selection. setOptions rebuilds the layout on every call.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import std.Optional;
import std.Procedure;

/**
 * The stores of a query on a map, with the list of {@link ViewLocationFinderSimpleList} below it
 * (or over it, or hidden, by the finder options): a store is picked on either. With the custom
 * picker, a tap on the map marks a position of the user's own.
 */
public class ViewLocationFinderGoogleMap extends FrameLayout {

    /**
     * Zoom used when the camera centres on the first shown store.
     */
    private static final float STORE_ZOOM = 11f;

    private final View mMapLayout;
    private final MapView mMapView;
    private final ViewLocationFinderSimpleList mList;
    /**
     * Lets a marker tap be turned back into its store; emptied and refilled by showMarkers.
     */
    private final Map<Marker, StoreLocation> mMarkers = new HashMap<>();
    private final List<LocationFinderFactory.FinderOptions> mOptions = new ArrayList<>();
    /**
     * Null until the map is ready; every method that touches it checks first.
     */
    private GoogleMap mMap;
    /**
     * The stores the list last reported, kept so they can be drawn once the map is ready.
     */
    private List<StoreLocation> mShown = new ArrayList<>();
    private LatLng mCustomPicked;
    private Marker mCustomMarker;

    /**
     * @param mapLayout the view that shows the map
     * @param mapView   the map in it
     */
    public ViewLocationFinderGoogleMap(Context context, View mapLayout, MapView mapView, Locale locale,
                                      Procedure<Optional<StoreLocation>> onChosen, int textResForSelection,
                                      AbsExtraBottomView extraView, boolean filterLocale, Runnable onNoStores) {
        super(context);
        mMapLayout = mapLayout;
        mMapView = mapView;
        // The list takes onNoStores before filterLocale, the reverse of this constructor's order.
        mList = new ViewLocationFinderSimpleList(context, locale, onChosen, textResForSelection, extraView, onNoStores, filterLocale);
        // Before the map is ready showMarkers returns at once, and the stores wait in mShown until
        // the map callback draws them.
        mList.setOnStoresShownListener(stores -> {
            mShown = stores;
            showMarkers();
        });
        layoutViews();
        mMapView.getMapAsync(map -> {
            mMap = map;
            map.setOnMarkerClickListener(marker -> {
                StoreLocation store = mMarkers.get(marker);
                if (store != null) {
                    mList.pick(store);
                }
                // False keeps the map's own marker handling (camera move and info window) after
                // the pick.
                return false;
            });
            map.setOnMapClickListener(latLng -> {
                // The options are read at tap time, so a later setOptions turns the custom picker
                // on or off without a new listener.
                if (mOptions.contains(LocationFinderFactory.FinderOptions.CUSTOM_PICKER)) {
                    selectLocation(latLng);
                }
            });
            // Applies what setOptions stored before the map existed and draws the stores already
            // reported.
            applyOptions();
            showMarkers();
        });
    }

    /**
     * The map above the list, or under it as an overlay.
     */
    private void layoutViews() {
        // Runs on construction and on each setOptions, so the map and the list may still sit in a
        // column from an earlier call.
        removeAllViews();
        // A view can have only one parent; addView throws if the old one is not removed first.
        if (mMapLayout.getParent() != null) {
            ((android.view.ViewGroup) mMapLayout.getParent()).removeView(mMapLayout);
        }
        if (mList.getParent() != null) {
            ((android.view.ViewGroup) mList.getParent()).removeView(mList);
        }
        if (mOptions.contains(LocationFinderFactory.FinderOptions.SHOW_LISTVIEW_AS_OVERLAY)) {
            // Overlay mode: the map fills the view and the list lies over its bottom edge.
            addView(mMapLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        } else {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(mMapLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            // The map gets weight 1. Without HIDE_LISTVIEW the list also gets weight 1, so each
            // takes half the height. With it the list only wraps its content, such as an open
            // extra view, and the map takes the rest.
            column.addView(mList, mOptions.contains(LocationFinderFactory.FinderOptions.HIDE_LISTVIEW)
                    ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0)
                    : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void search(LocationQuery query) {
        mList.search(query);
    }

    public void setCustomStoreLocations(List<StoreLocation> storeLocations) {
        mList.setStores(storeLocations);
    }

    public void setOptions(LocationFinderFactory.FinderOptions... options) {
        mOptions.clear();
        mOptions.addAll(Arrays.asList(options));
        layoutViews();
        // Hides only the ListView inside the list, so a picked store's extra view can still show.
        mList.setListVisible(!mOptions.contains(LocationFinderFactory.FinderOptions.HIDE_LISTVIEW));
        applyOptions();
    }

    private void applyOptions() {
        if (mMap == null) {
            return;
        }
        try {
            // Throws SecurityException without the location permission.
            mMap.setMyLocationEnabled(mOptions.contains(LocationFinderFactory.FinderOptions.SHOW_CLIENT_POSITION));
        } catch (SecurityException e) {
            // without the location permission the map shows no position
        }
    }

    private void showMarkers() {
        if (mMap == null) {
            return;
        }
        // The old markers go first, so repeated reports don't pile markers up.
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        for (StoreLocation store : mShown) {
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(store.getLatitude(), store.getLongitude()))
                    .title(UtilStoreLocation.getNameFromStore(store)));
            // Only a marker the map returned is kept for tap lookup.
            if (marker != null) {
                mMarkers.put(marker, store);
            }
        }
        // With no stores the camera stays where it is.
        if (!mShown.isEmpty()) {
            StoreLocation first = mShown.get(0);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(first.getLatitude(), first.getLongitude()), STORE_ZOOM));
        }
    }

    public Optional<StoreLocation> getSelectedStore() {
        return mList.getSelectedStore();
    }

    public void hideWait() {
        mList.hideWait();
    }

    /**
     * @return the position the user marked with the custom picker, null without one
     */
    public LatLng getCustomPickedCoordinates() {
        return mCustomPicked;
    }

    public boolean closeExtraView() {
        return mList.closeExtraView();
    }

    /**
     * Marks the position and shows it on the map.
     */
    public void selectLocation(LatLng latLng) {
        // Stored before the map check, so getCustomPickedCoordinates reports it even while the map
        // is loading.
        mCustomPicked = latLng;
        if (mMap == null) {
            return;
        }
        // Only one custom marker is shown at a time.
        if (mCustomMarker != null) {
            mCustomMarker.remove();
        }
        mCustomMarker = mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    public void destroy() {
        mMapView.onPause();
        mMapView.onDestroy();
    }
}
