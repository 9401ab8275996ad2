/*
 * Lists the stores that a search finds. search runs on a forked thread: it takes the device's
 * newest last-known position, connects the service if needed, searches, and filters by the
 * locale's country when asked. It then passes the result to the main thread, where only the newest
 * search may show it. setStores feeds both the adapter and the stores-shown listener, which the
 * map uses. pick records the selection and either opens the extra view or reports the store at
 * once; closeExtraView clears it again.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import std.Optional;
import std.Procedure;

/**
 * The stores of a query near the device's last known position, nearest first, as a list. Picking
 * one shows it in the extra view, whose button chooses it; without an extra view picking chooses.
 */
public class ViewLocationFinderSimpleList extends FrameLayout {

    private final Locale mLocale;
    private final Procedure<Optional<StoreLocation>> mOnChosen;
    private final AbsExtraBottomView mExtraView;
    private final Runnable mOnNoStoresFound;
    private final boolean mFilterLocale;
    private final ListView mList;
    private final WaitingView mWaitingView;
    /**
     * What the adapter shows, in order; replaced as a whole by setStores.
     */
    private final List<StoreLocation> mStores = new ArrayList<>();
    /**
     * Set by pick and cleared by closeExtraView.
     */
    private StoreLocation mSelected;
    /**
     * Set on the search thread; until the first search it is null, and pick hands it on to the
     * extra view as it is.
     */
    private XTCIService mXTCI;
    /**
     * The newest search, compared on the main thread to drop results of older ones.
     */
    private Thread mSearch;
    private Procedure<List<StoreLocation>> mOnStoresShown;

    /**
     * @param locale       the client's locale; with filterLocale only stores of its country
     * @param onChosen     told of the store chosen without an extra view
     * @param onNoStores   run when a search finds no store
     */
    public ViewLocationFinderSimpleList(Context context, Locale locale, Procedure<Optional<StoreLocation>> onChosen,
                                        int textResForSelection, AbsExtraBottomView extraView, Runnable onNoStores,
                                        boolean filterLocale) {
        super(context);
        mLocale = locale;
        mOnChosen = onChosen;
        mExtraView = extraView;
        mOnNoStoresFound = onNoStores;
        mFilterLocale = filterLocale;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mList = new ListView(context);
        // The position indexes mStores directly because the adapter shows mStores in the same
        // order.
        mList.setOnItemClickListener((parent, view, position, id) -> pick(mStores.get(position)));
        mList.setAdapter(new StoreAdapter());
        content.addView(mList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (mExtraView != null) {
            // Hidden until a store is picked.
            mExtraView.setVisibility(GONE);
            mExtraView.setOnCloseListener(this::closeExtraView);
            content.addView(mExtraView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(content);
        // Added last, so the FrameLayout draws it over the list.
        addView(mWaitingView = new WaitingView(context));
        mWaitingView.hideWait();
    }

    /**
     * Searches the stores of the query near the device in the background.
     */
    public void search(final LocationQuery query) {
        if (mSearch != null) {
            // The old search ends through its InterruptedException; if it finishes anyway, the
            // identity check below drops its result.
            mSearch.interrupt();
        }
        mWaitingView.showWait();
        mSearch = Forked.fork(() -> {
            // Stays empty without a position or after an error, so onNoStores runs in those cases
            // as well.
            List<StoreLocation> found = new ArrayList<>();
            try {
                mXTCI = AbsApplicationCewe.getMXtciService(getContext()).getXTCI();
                Location position = lastKnownPosition();
                if (position != null) {
                    if (!mXTCI.isConnected()) {
                        mXTCI.connect();
                    }
                    for (StoreLocation store : mXTCI.searchStores(position.getLatitude(), position.getLongitude(), query.isPrintersOnly())) {
                        // A store is kept when filtering is off, when there is no locale, or when
                        // its country value equals the locale's country, case ignored. For
                        // example, a locale with country "DE" keeps a store whose country is "de".
                        // With filtering on, a store without a country is dropped.
                        if (!mFilterLocale || mLocale == null || (store.getCountry() != null && mLocale.getCountry().equalsIgnoreCase(store.getCountry().getValue()))) {
                            found.add(store);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Leaves the UI alone; the search that interrupted this one shows its own result.
                return;
            } catch (Exception e) {
                // Any other failure is logged and an empty list is shown.
                Log.e(ViewLocationFinderSimpleList.class, e);
            }
            // Taken here, because inside main.runNow the current thread would be the main thread.
            final Thread self = Thread.currentThread();
            main.runNow(() -> {
                // If search A is followed by search B and A finishes later, mSearch is B, so A's
                // stores are never shown.
                if (mSearch != self) {
                    return;
                }
                mWaitingView.hideWait();
                setStores(found);
                if (found.isEmpty() && mOnNoStoresFound != null) {
                    mOnNoStoresFound.run();
                }
            });
        });
    }

    /**
     * The newest position a location provider of the device knows, null without one (or without
     * the permission).
     */
    private Location lastKnownPosition() {
        Context context = getContext();
        // Either location permission is enough.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) gives only the enabled providers.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by its time: a GPS fix five minutes older than a network
                // fix loses to it.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // the provider needs a permission the app doesn't have
            }
        }
        return best;
    }

    /**
     * Shows these stores instead of those of a search.
     */
    void setStores(List<StoreLocation> stores) {
        mStores.clear();
        // Copied, so later changes to the caller's list do not reach the adapter.
        mStores.addAll(stores);
        ((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
        if (mOnStoresShown != null) {
            // A copy, so a listener that keeps the list (the map does) is not changed by the next
            // setStores.
            mOnStoresShown.apply(new ArrayList<>(mStores));
        }
    }

    /**
     * @param onStoresShown told of the stores each time the list shows others (e.g. for a map)
     */
    void setOnStoresShownListener(Procedure<List<StoreLocation>> onStoresShown) {
        mOnStoresShown = onStoresShown;
    }

    void setListVisible(boolean visible) {
        mList.setVisibility(visible ? VISIBLE : GONE);
    }

    void hideWait() {
        mWaitingView.hideWait();
    }

    /**
     * The user picked the store (in the list or elsewhere).
     */
    void pick(StoreLocation store) {
        mSelected = store;
        // With an extra view, picking only shows the store, and the extra view's button chooses
        // it. Without one, onChosen gets the store at once.
        if (mExtraView != null) {
            mExtraView.setStore(store, mXTCI);
            mExtraView.setVisibility(VISIBLE);
        } else if (mOnChosen != null) {
            mOnChosen.apply(Optional.some(store));
        }
    }

    public Optional<StoreLocation> getSelectedStore() {
        return mSelected != null ? Optional.some(mSelected) : Optional.none();
    }

    /**
     * @return whether the extra view was open and is closed now
     */
    public boolean closeExtraView() {
        // False when there is no extra view or it is already hidden, so a caller such as a back
        // press can go on with its own handling.
        if (mExtraView == null || mExtraView.getVisibility() != VISIBLE) {
            return false;
        }
        mExtraView.setVisibility(GONE);
        // Closing also drops the selection, so getSelectedStore is empty again.
        mSelected = null;
        return true;
    }

    private class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mStores.size();
        }

        @Override
        public StoreLocation getItem(int position) {
            return mStores.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call builds a new row.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = UIProperties.GetPadding();
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(getContext());
            name.setText(UtilStoreLocation.getNameFromStore(getItem(position)));
            TextView address = new TextView(getContext());
            address.setText(UtilStoreLocation.getFlatAddressFromStore(getItem(position)));
            row.addView(name);
            row.addView(address);
            return row;
        }
    }
}
