/*
 * Stand-in for com.google.android.libraries:places' autocomplete widget (served only at versions
 * that don't resolve here): a search field whose query the platform's Geocoder looks up on this
 * device instead of the Places server.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A search field: the query's first match becomes the selected place.
 */
public class AutocompleteSupportFragment extends Fragment {

    private final List<Place.Field> mPlaceFields = new ArrayList<>();
    private PlaceSelectionListener mListener;
    private CharSequence mText = "";
    private EditText mSearch;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        mPlaceFields.clear();
        mPlaceFields.addAll(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Puts the text into the search field (kept until the field is made).
     */
    public AutocompleteSupportFragment setText(CharSequence text) {
        mText = text == null ? "" : text;
        if (mSearch != null) {
            mSearch.setText(mText);
        }
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText search = new EditText(inflater.getContext());
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setHint(android.R.string.search_go);
        search.setText(mText);
        mSearch = search;
        // Unlike the Places SDK, whose fragment opens its own autocomplete screen of predictions
        // for the user to pick from, this stub does nothing while typing and looks up only when
        // the keyboard's search action is pressed.
        search.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(view.getText().toString());
            return true;
        });
        return search;
    }

    /**
     * Looks the query up off the main thread and reports the first match, or an error, on it.
     */
    private void search(final String query) {
        final Geocoder geocoder = new Geocoder(requireContext().getApplicationContext());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Address> found;
            try {
                found = Geocoder.isPresent() ? geocoder.getFromLocationName(query, 1) : null;
            } catch (IOException e) {
                found = null;
            }
            final Address address = found == null || found.isEmpty() ? null : found.get(0);
            mainHandler.post(() -> {
                if (mListener == null) {
                    return;
                }
                if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                    mListener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + query));
                } else {
                    mListener.onPlaceSelected(toPlace(address));
                }
            });
        }, "PlacesAutocomplete").start();
    }

    private Place toPlace(Address address) {
        return new Place(mPlaceFields.contains(Place.Field.LAT_LNG)
                ? new LatLng(address.getLatitude(), address.getLongitude()) : null);
    }
}
