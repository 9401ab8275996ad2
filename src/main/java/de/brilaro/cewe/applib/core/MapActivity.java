/*
 * Lets the user pick a place on a Google map and returns its address and coordinates to the caller
 * through the activity's own intent extras. The start point is taken from the incoming extras if
 * present. Otherwise it is the device's last known location when permission and GPS are available,
 * or a default position for the current locale. Each time the camera comes to rest, its centre
 * becomes the marker, and a geocoder lookup runs off the main thread. When that lookup finishes,
 * it fills the search field and updates the intent extras, but only if the marker has not moved on
 * in the meantime. Choosing a place in the autocomplete field only moves the camera, so its
 * address also arrives through that idle path, and the apply button returns the intent with
 * RESULT_OK.
 */
package de.brilaro.cewe.applib.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.utils.CountryLatLng;
import de.brilaro.core.concurrent.Forked;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Keys shared by the incoming extras, the extras written back after each lookup, and the
     * static helpers that read the result.
     */
    public static final String ADDRESS_TAG = "Address";
    public static final String LOCATION_TAG = "LatLng";
    private static final String TAG = "MapActivity";
    /**
     * Used only by start(); the permission request passes a literal 1 of its own.
     */
    private final int ADDRESS_REQUEST_CODE = 1;
    /**
     * Last resolved address text, written on the main thread when a lookup result is accepted; a
     * null lookup result leaves the previous text in place.
     */
    private String address;
    /**
     * Currently chosen point; each lookup compares its own coordinates against this field to throw
     * away results for a point the user has already left.
     */
    private LatLng marker;
    /**
     * Set by getLocationPermission and onRequestPermissionsResult; it stays false while a
     * permission dialog is still open.
     */
    private Boolean mLocationPermissionsGranted = false;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Geocoder geocoder;
    private AutocompleteSupportFragment autocompleteFragment;
    private FloatingActionButton mApplyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        mApplyButton = findViewById(R.id.apply);
        // Returns the launching intent itself, so the caller receives whatever extras the last
        // accepted lookup merged into it, or only the incoming extras if no lookup was accepted.
        mApplyButton.setOnClickListener(view -> {
            setResult(RESULT_OK, getIntent());
            finish();
        });

        // Extras are missing when the activity is started without them, in which case both values
        // stay null.
        Bundle bundle = getIntent().getExtras();
        String address = null;
        LatLng latLng = null;
        if (bundle != null) {
            address = bundle.getString(ADDRESS_TAG);
            latLng = bundle.getParcelable(LOCATION_TAG);
        }
        geocoder = new Geocoder(this, Locale.getDefault());
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Both values must be present to be used; if either is missing, marker stays null and
        // onMapReady chooses the start point itself.
        if (address != null && latLng != null) {
            this.address = address;
            marker = latLng;
        }
        // Runs before the map is requested so that the permission flag is already set when
        // onMapReady reads it in the usual case.
        getLocationPermission();
        initMap();
    }

    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady is delivered later; if the map fragment is not found, no map callbacks
            // and no address lookups happen.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Start point order: incoming marker at zoom 14, then the device location (the marker
        // stays null until that task answers), then the locale default with the zoom left
        // unchanged.
        if (null == marker) {
            if (mLocationPermissionsGranted && isGPSEnabled()) {
                getLocation();
            } else {
                marker = CountryLatLng.getLatLngForCurrentLocale(this);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(marker));
            }
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 14));
        }

        // Every time the camera stops, onCameraIdle takes the new centre and starts a lookup.
        googleMap.setOnCameraIdleListener(this::onCameraIdle);
        // Must run after googleMap is assigned, because the place listener animates this map.
        init();
        updateMyLocationMarker();
    }

    private void updateMyLocationMarker() {
        // onRequestPermissionsResult can arrive before the map is ready; the layer is then set up
        // later from onMapReady.
        if (googleMap == null) {
            return;
        }

        // Passes false when permission is missing, so the my-location layer and its button follow
        // the current permission state.
        googleMap.setMyLocationEnabled(mLocationPermissionsGranted);
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.getUiSettings().setMyLocationButtonEnabled(mLocationPermissionsGranted);
        setButtonLocation();
    }

    private void init() {
        autocompleteFragment =
                (AutocompleteSupportFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.autocomplete_fragment);
        autocompleteFragment.getView().setBackgroundColor(Color.WHITE);
        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The Places SDK is initialised once per process, using the API key from resources.
            Places.initialize(getApplicationContext(), getString(R.string.libwdy1_api_key));
        }

        // Create a new Places client instance
        PlacesClient placesClient = Places.createClient(this);

        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.LAT_LNG));
        // setOutlineAmbientShadowColor exists only from API 28 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            autocompleteFragment.getView().setOutlineAmbientShadowColor(Color.GRAY);
        }

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Only moves the camera; when the animation ends, onCameraIdle replaces the marker
                // with the camera target and looks up the address.
                marker = place.getLatLng();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 14));
            }

            @Override
            public void onError(Status status) {
            }
        });
    }

    /**
     * Marker is set before the lookup starts so the equality check in the result passes. For
     * example, a lookup starts at point A, the user pans to B and the marker becomes B, so A's
     * late result is dropped.
     */
    private void onCameraIdle() {
        marker = googleMap.getCameraPosition().target;
        getCompleteAddressStringAsync(googleMap.getCameraPosition().target);
    }

    /**
     * Get the current location of the device and set location lat and long in map.
     */
    private void getLocation() {
        try {
            // getLastLocation can succeed with a null location, for example when no fix is known;
            // the camera and the marker are then left as they are.
            final Task locationTask = mFusedLocationProviderClient.getLastLocation();
            locationTask.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Location currentLocation = (Location) task.getResult();
                    if (currentLocation != null) {
                        marker = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        // Zoom 12 here, compared with 14 for a given or searched place.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 12));
                        getCompleteAddressStringAsync(marker);
                    }
                } else {
                    Toast.makeText(this, "unable to get current location", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (SecurityException e) {
            Log.e(TAG, "getDeviceLocation: SecurityException: " + e.getMessage());
        }
    }

    /**
     * Computes the human-readable address of the geolocation
     *
     * @param latLng lat and long of location.
     */
    private void getCompleteAddressStringAsync(final LatLng latLng) {
        // Geocoder blocks, so the lookup runs off the main thread; only the result is posted
        // back to it.
        Forked.forkRunIgnoreInterrupt(() -> {
            // Stays null when the geocoder finds nothing, which keeps the previous address; an
            // IOException sets it to an empty string instead, which clears the field.
            String found = null;
            try {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude,
                        latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder();
                    // Index runs up to and including getMaxAddressLineIndex, and a newline follows
                    // each line. A maximum of 1 gives "line0\nline1\n", and a maximum of -1 gives
                    // an empty string.
                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                    }
                    found = strReturnedAddress.toString();
                    Log.w("address", strReturnedAddress.toString());
                } else {
                    Log.w("address", "No Address returned!");
                }
            } catch (IOException e) {
                found = "";
                e.printStackTrace();
            }

            final String result = found;
            main.runLater(() -> {
                // Stale-result guard: marker is compared on the main thread, where it is written,
                // against the coordinates this lookup was started for.
                if (!latLng.equals(marker)) {
                    return;
                }
                if (result != null) {
                    address = result;
                }
                // Uses the field, so after a null result the search field shows the previous
                // address again.
                autocompleteFragment.setText(address);
                // putExtras merges into the launching intent, which is exactly what the apply
                // button hands back.
                getIntent().putExtras(makeBundle(address, latLng));
            });
        });
    }

    private Bundle makeBundle(String address, LatLng latLng) {
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_TAG, address);
        bundle.putParcelable(LOCATION_TAG, latLng);
        return bundle;
    }

    /**
     * To set the location button (MyLocation) near the search view.
     */
    @SuppressLint("ResourceType")
    @SuppressWarnings("ConstantConditions")
    @Deprecated
    private void setButtonLocation() {
        // Looks up the view with id 1, then the view with id 2 inside its parent; if either view
        // or the search container is missing, the layout is left unchanged.
        View locationButton = findViewById(1);
        if (null != locationButton && null != locationButton.getParent()) {
            View button = ((View) locationButton.getParent()).findViewById(2);
            View container = findViewById(R.id.autocomplete_fragment);
            if (null != button && null != container) {
                //noinspection Range
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                // Assumes the button's parent is a RelativeLayout; any other parent type would
                // make this cast fail.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) button.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Puts the button 10dp below the search field, with its right edge aligned to the
                // field's right edge.
                rlp.setMargins(0, container.getBottom() + margin,
                        ((View) button.getParent()).getWidth() - container.getRight(), 0);
                button.setLayoutParams(rlp);
            }
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Rechecks permission on each click and opens the request dialog if it is missing.
        getLocationPermission();
        if (mLocationPermissionsGranted) {
            if (isGPSEnabled()) {
                getLocation();
            } else {
                Toast.makeText(getBaseContext(), R.string.dlg_loc_msg, Toast.LENGTH_LONG).show();
            }
            // Returning true consumes the click, so the map's own move to the user's location is
            // replaced by getLocation; false leaves the default behaviour.
            return true;
        }
        return false;
    }

    /**
     * Checks the location permission and requests it if it is not granted yet.
     */
    private void getLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionsGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    permissions,
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result is read, because only one permission is requested; an empty
            // array, as when the request is cancelled, counts as denied.
            mLocationPermissionsGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Refreshes the my-location layer only; the camera is not moved.
            updateMyLocationMarker();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Checks only the GPS provider, so a device that has only network location counts as disabled.
     */
    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Instance method whose context must be an Activity; that activity receives the result under
     * ADDRESS_REQUEST_CODE.
     */
    public void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, ADDRESS_REQUEST_CODE);
    }

    /**
     * Writes the same keys that onCreate reads; both values must be non-null for them to set the
     * start point.
     */
    public static Intent createIntent(Context context, String address, LatLng latLng) {
        Intent intent = new Intent(context, MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_TAG, address);
        bundle.putParcelable(LOCATION_TAG, latLng);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Reads the address from a result bundle; gives null for a null bundle or a missing key.
     */
    public static String getLocationName(Bundle bundle) {
        return bundle != null ? bundle.getString(ADDRESS_TAG, null) : null;
    }

    public static LatLng getLocation(Bundle bundle) {
        // The instanceof check turns a missing value or another Parcelable type under the key into
        // null.
        return bundle != null && bundle.getParcelable(LOCATION_TAG) instanceof LatLng ? bundle.getParcelable(LOCATION_TAG) : null;
    }
}
