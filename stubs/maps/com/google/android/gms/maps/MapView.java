/*
 * Stand-in for play-services-maps' MapView (the maps library needs Google Play services, the
 * device's host program, which this machine has none of): a plain map without tiles, a solid
 * ground with the markers as dots. A finger's drag moves the camera (in the Web Mercator
 * projection of the real map, 256 dp a world at zoom 0), a tap tells the map click listener the
 * point tapped, or the marker click listener the marker tapped. It holds no resources, so its
 * lifecycle calls have nothing to do.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MapView extends View {

    private static final int GROUND = 0xFFD9E6DC;
    private static final int MARKER = 0xFFD32F2F;

    private final GoogleMap mMap;
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMarkerRadius;
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, new GoogleMap());
    }

    MapView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        map.mView = this;
        setBackgroundColor(GROUND);
        mMarkerPaint.setColor(MARKER);
        mMarkerRadius = 8 * getResources().getDisplayMetrics().density;
    }

    /**
     * Hands the map to the callback on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        ready(mMap, callback);
    }

    static void ready(GoogleMap map, OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : new ArrayList<>(mMap.mMarkers)) {
            if (marker.getPosition() != null) {
                final float[] at = toScreen(marker.getPosition());
                canvas.drawCircle(at[0], at[1], mMarkerRadius, mMarkerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging |= Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mDragging) {
                    // the ground follows the finger: the centre moves the other way
                    final CameraPosition camera = mMap.getCameraPosition();
                    mMap.setCamera(new CameraPosition(toLatLng(getWidth() / 2f + mLastX - event.getX(), getHeight() / 2f + mLastY - event.getY()), camera.zoom));
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.cameraStopped();
                } else {
                    tap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(float x, float y) {
        for (Marker marker : new ArrayList<>(mMap.mMarkers)) {
            if (marker.getPosition() != null) {
                final float[] at = toScreen(marker.getPosition());
                if (Math.hypot(at[0] - x, at[1] - y) <= 2 * mMarkerRadius) {
                    if (mMap.mOnMarkerClick != null) {
                        mMap.mOnMarkerClick.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        if (mMap.mOnMapClick != null) {
            mMap.mOnMapClick.onMapClick(toLatLng(x, y));
        }
    }

    /** The size of the world in pixels at the camera's zoom. */
    private double world() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, mMap.getCameraPosition().zoom);
    }

    private static double worldX(LatLng p, double world) {
        return (p.longitude + 180) / 360 * world;
    }

    private static double worldY(LatLng p, double world) {
        final double lat = Math.toRadians(p.latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
    }

    private float[] toScreen(LatLng p) {
        final double world = world();
        final LatLng centre = mMap.getCameraPosition().target;
        return new float[]{(float) (getWidth() / 2.0 + worldX(p, world) - worldX(centre, world)),
                (float) (getHeight() / 2.0 + worldY(p, world) - worldY(centre, world))};
    }

    /** The point of the map at the view's pixel. */
    private LatLng toLatLng(float x, float y) {
        final double world = world();
        final LatLng centre = mMap.getCameraPosition().target;
        final double wx = worldX(centre, world) + x - getWidth() / 2.0;
        final double wy = worldY(centre, world) + y - getHeight() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world)))), wx / world * 360 - 180);
    }
}
