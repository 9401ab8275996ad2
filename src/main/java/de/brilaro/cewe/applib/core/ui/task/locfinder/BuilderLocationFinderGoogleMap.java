/*
 * Builds a map-based store finder. The builder collects the locale, selection text, extra bottom
 * view, partner-country filter and no-stores callback, and create() turns them into a coordinator
 * layout that hosts a Google MapView finder view. The container builds its content in its
 * constructor on the main thread. Interface calls that change state (query, custom locations,
 * options) are stored in the container and passed on to the finder view. The finder view is held
 * through a weak reference and stays reachable as a child of the container.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.log.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import std.Optional;
import std.Procedure;
import std.concurrent.Exec;

/**
 * A builder for various location finders based on Google Maps. It may throw exceptions if no Google Play services are available
 * Currently not serializable!
 */
public final class BuilderLocationFinderGoogleMap {
    /**
     * Passed to the finder view as its partner-country filter, read from this builder while the
     * container is being constructed.
     */
    private boolean mFilterLocale;
    private Locale          mLocale;
    private int             mTextResForSelection = R.string.locfinder_select_shop;
    private AbsExtraBottomView mExtraBottomView;
    private Context mContext;
    /**
     * May stay null; handed unchanged to the finder view.
     */
    private Runnable mOnNoStoresFoundCallback;


    public BuilderLocationFinderGoogleMap(Context context) {
        mContext = context;
    }

    /**
     * Sets the locale which may influence the default view point and other regional settings.
     */
    public BuilderLocationFinderGoogleMap setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    /**
     * If set only the available partner country of the current project will be shown and found.
     */
    public BuilderLocationFinderGoogleMap setRestrictToPartnerCountry(boolean restrictToPartnerCountry) {
        mFilterLocale = restrictToPartnerCountry;
        return this;
    }


    /**
     * Sets the text resource for the shop-selection which may differ for task specific scenarios.
     */
    public BuilderLocationFinderGoogleMap setTextResForSelection(int textResForSelection) {
        mTextResForSelection = textResForSelection;
        return this;
    }

    /**
     * Sets the extra view which is shown at the bottom of the finder.
     * @param view can be null
     */
    public BuilderLocationFinderGoogleMap setExtraBottomView(AbsExtraBottomView view) {
        mExtraBottomView = view;
        return this;
    }

    public BuilderLocationFinderGoogleMap setOnNoStoresFoundCallback(Runnable callbackStoreNotFound) {
        mOnNoStoresFoundCallback = callbackStoreNotFound;
        return this;
    }

    /**
     * Creates the map based location finder.
     * The returned object owns a view which must be attached by an android container.
     */
    public LocationFinder create() {
            // The filter flag and the no-stores callback are not arguments here: the inner
            // container reads them from this builder during its constructor, so setters called
            // after create() do not reach an existing finder.
            return new ContainerLocationFinderGoogleMap(mContext, mLocale, mTextResForSelection, mExtraBottomView);
    }

    /**
     * Coordinator layout hosting a MapView based finder view. Query, custom locations and options are remembered
     * and forwarded to the finder view.
     */
    private class ContainerLocationFinderGoogleMap extends CoordinatorLayout implements LocationFinder {
        private LocationQuery mQuery;
        /**
         * Starts as an empty reference so the forwarding methods see null until onCreateView has
         * run; the finder stays reachable because addView makes it a child of this layout.
         */
        private WeakReference<ViewLocationFinderGoogleMap> mFinder = new WeakReference<>(null);
        /**
         * Custom store locations kept so they can be replayed onto a finder view created later.
         */
        private List<StoreLocation> mPseudoLocations;
        private Procedure<Optional<StoreLocation>> mStoreChosenCallback;
        private LocationFinderFactory.FinderOptions[] mOptions;

        public ContainerLocationFinderGoogleMap(Context context, Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
            super(context);
            // Runs after super(context) and after the field initializers, so the fields above
            // already hold their defaults here.
            onCreateView(locale, textResForSelection, extraBottomView);
        }

        public void onCreateView(Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
            Exec.assertMainThread();
            // A non-zero result is only logged; setup continues regardless.
            final int result = MapsInitializer.initialize(getContext().getApplicationContext());
            if (result != 0) {
                Log.e(ContainerLocationFinderGoogleMap.class, String.format("initialize returned %d, keenly going on...", result));
            }
            final MapView mapView = new MapView(getContext());
            // Starts the MapView's lifecycle at once with an empty saved state, so no earlier map
            // state is restored.
            mapView.onCreate(new Bundle());
            mapView.onResume();
            setId(Compat.generateViewId());
            final ViewLocationFinderGoogleMap finder = new ViewLocationFinderGoogleMap(getContext(),
                    mapView, mapView, locale, selectedStore -> {
                if (mStoreChosenCallback != null) {
                    mStoreChosenCallback.apply(selectedStore);
                }
            }, textResForSelection, extraBottomView, mFilterLocale, mOnNoStoresFoundCallback);
            mFinder = new WeakReference<>(finder);
            // Replays state stored before the finder view existed, so earlier calls still take
            // effect.
            if (mQuery != null) {
                finder.search(mQuery);
            }
            if (mPseudoLocations != null) {
                finder.setCustomStoreLocations(mPseudoLocations);
            }
            if (mOptions != null) {
                finder.setOptions(mOptions);
            }

            addView(finder);
        }

        @Override
        public View getView() {
            // The container itself is the view callers attach, for example as the content of the
            // factory's fullscreen dialog.
            return this;
        }

        @Override
        public void search(LocationQuery query) {
            Exec.assertMainThread();
            // defer search until view init
            mQuery = query;
            // Forwards at once when the finder view exists; either way the query stays stored for
            // onCreateView.
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.search(query);
            }
        }

        @Override
        public Optional<StoreLocation> getSelectedStore() {
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) return finder.getSelectedStore();
            // Without a finder view there is no selection to report.
            return Optional.none();
        }

        @Override
        public void setOnStoreChosenCallback(Procedure<Optional<StoreLocation>> callback) {
            mStoreChosenCallback = callback;
        }

        @Override
        public void setOptions(LocationFinderFactory.FinderOptions... options) {
                // Kept for replay in the same way as the query.
                mOptions = options;
                ViewLocationFinderGoogleMap finder = mFinder.get();
                if (finder != null) {
                    finder.setOptions(options);
                }
        }

        @Override
        public void hideWait() {
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.hideWait();
            }
        }

        @Override
        public LatLng getLastSelectedPlaceId() {
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            LatLng coord = null;
            // With no finder view, finder is null and the resulting NullPointerException is caught
            // here, so null is returned; any exception from the finder also ends in null after its
            // stack trace is printed.
            try {
                coord = finder.getCustomPickedCoordinates();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return coord;
        }

        @Override
        public void setCustomStoreLocations(List<StoreLocation> storeLocations) {
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            mPseudoLocations = storeLocations;
            if (finder != null) {
                finder.setCustomStoreLocations(mPseudoLocations);
            }
        }

        @Override
        public boolean closeExtraView() {
            // The factory's back-button handler closes the dialog only when this returns false.
            return mFinder.get().closeExtraView();
        }

        @Override
        public void selectLocation(LatLng latlng) {
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.selectLocation(latlng);
            }
        }

        @Override
        public void destroy() {
            // The factory calls this from the dialog's dismiss listener.
            final ViewLocationFinderGoogleMap finder = mFinder.get();
            if (finder != null) {
                finder.destroy();
            }
        }
    }
}
