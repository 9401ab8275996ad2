/*
 * Stand-in for play-services-maps' GoogleMap (the maps library needs Google Play services, the
 * device's host program, which this machine has none of): a plain map that keeps its camera and
 * markers. A camera move takes effect at once, without animation; once the camera stands still the
 * idle listener hears of it on the main thread, as after a move of the real map. The plain map
 * shows no location layer and no my-location button.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Runnable mIdle = this::notifyIdle;
    final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener mOnCameraIdle;
    OnMarkerClickListener mOnMarkerClick;
    OnMapClickListener mOnMapClick;
    /** The view that shows the map, redrawn when the map changes. */
    MapView mView;

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(mCamera));
        cameraStopped();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdle = listener;
    }

    /**
     * The plain map shows no my-location button: the listener is never called.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClick = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClick = listener;
    }

    /**
     * The plain map has no location layer to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(mMarkers, options);
        redraw();
        return marker;
    }

    void setCamera(CameraPosition camera) {
        mCamera = camera;
        redraw();
    }

    /**
     * The camera stands still: the idle listener hears of it once, after the moves made before.
     */
    void cameraStopped() {
        mMain.removeCallbacks(mIdle);
        mMain.post(mIdle);
    }

    private void notifyIdle() {
        if (mOnCameraIdle != null) {
            mOnCameraIdle.onCameraIdle();
        }
    }

    private void redraw() {
        if (mView != null) {
            mView.postInvalidate();
        }
    }
}
