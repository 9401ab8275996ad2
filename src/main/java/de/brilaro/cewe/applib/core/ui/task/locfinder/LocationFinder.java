package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.List;

import std.Optional;
import std.Procedure;

/**
 * Finds the stores of the order service and lets the user choose one; made by
 * {@link LocationFinderFactory} as a map or, without the map library, as a list.
 */
public interface LocationFinder {

    /**
     * @return the view of the finder, to be attached by the caller
     */
    View getView();

    /**
     * @return the position the user picked on a map, null without one
     */
    LatLng getLastSelectedPlaceId();

    /**
     * Shows the stores of the query near the user.
     */
    void search(LocationQuery query);

    Optional<StoreLocation> getSelectedStore();

    /**
     * @param callback told of the store the user chose (empty when none)
     */
    void setOnStoreChosenCallback(Procedure<Optional<StoreLocation>> callback);

    void setOptions(LocationFinderFactory.FinderOptions... options);

    void hideWait();

    /**
     * Shows these locations instead of those of a search.
     */
    void setCustomStoreLocations(List<StoreLocation> storeLocations);

    /**
     * @return whether an open extra view was closed (else nothing happened)
     */
    boolean closeExtraView();

    void selectLocation(LatLng latlng);

    void destroy();
}
