package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import std.Optional;
import std.Procedure;
import std.concurrent.Exec;

/**
 * Builder for a list-based finder that needs no map library. It has the same setters as the map
 * builder.
 */
public class BuilderLocationFinderSimpleList {
	private boolean mFilterLocale;
	private Locale mLocale;
	private int mTextResForSelection = R.string.locfinder_select_shop;
	private AbsExtraBottomView mExtraBottomView;
	private Context mContext;
	private Runnable mOnNoStoresFoundCallback;


	public BuilderLocationFinderSimpleList(Context context) {
		mContext = context;
	}

	/**
	 * Sets the locale which may influence the default view point and other regional settings.
	 */
	public BuilderLocationFinderSimpleList setLocale(Locale locale) {
		mLocale = locale;
		return this;
	}

	/**
	 * If set only the available partner country of the current project will be shown and found.
	 */
	public BuilderLocationFinderSimpleList setRestrictToPartnerCountry(boolean restrictToPartnerCountry) {
		mFilterLocale = restrictToPartnerCountry;
		return this;
	}


	/**
	 * Sets the text resource for the shop-selection which may differ for task specific scenarios.
	 */
	public BuilderLocationFinderSimpleList setTextResForSelection(int textResForSelection) {
		mTextResForSelection = textResForSelection;
		return this;
	}

	/**
	 * Sets the extra view which is shown at the bottom of the finder.
	 *
	 * @param view can be null
	 */
	public BuilderLocationFinderSimpleList setExtraBottomView(AbsExtraBottomView view) {
		mExtraBottomView = view;
		return this;
	}

	public BuilderLocationFinderSimpleList setOnNoStoresFoundCallback(Runnable callbackStoreNotFound) {
		mOnNoStoresFoundCallback = callbackStoreNotFound;
		return this;
	}

	/**
	 * Creates the list based location finder.
	 * The returned object owns a view which must be attached by an android container.
	 */
	public LocationFinder create() {
		// The inner container reads the partner-country flag and the no-stores callback from this
		// builder during construction, so both must be set before this call.
		return new ContainerLocationFinderSimpleList(mContext, mLocale, mTextResForSelection,
				mExtraBottomView);
	}

	/**
	 * Coordinator layout hosting a simple list based finder view.
	 */
	private class ContainerLocationFinderSimpleList extends CoordinatorLayout implements LocationFinder
	{
		private LocationQuery mQuery;
		/**
		 * Empty until onCreateView runs, so accessors can call get() without a separate null
		 * field.
		 */
		private WeakReference<ViewLocationFinderSimpleList> mFinder = new WeakReference<>(null);
		private Procedure<Optional<StoreLocation>> mStoreChosenCallback;

		public ContainerLocationFinderSimpleList(Context context, Locale locale,
												 int textResForSelection,
												 AbsExtraBottomView extraBottomView) {
			super(context);
			onCreateView(locale, textResForSelection, extraBottomView);
		}

		public void onCreateView(Locale locale, int textResForSelection, AbsExtraBottomView extraBottomView) {
			Exec.assertMainThread();

			// The argument order differs from the map finder: here the no-stores callback comes
			// before the partner-country flag.
			final ViewLocationFinderSimpleList finder = new ViewLocationFinderSimpleList(getContext(), locale,
					selectedStore -> {
						if (mStoreChosenCallback != null) {
							mStoreChosenCallback.apply(selectedStore);
						}
					}, textResForSelection, extraBottomView, mOnNoStoresFoundCallback, mFilterLocale);

			mFinder = new WeakReference<>(finder);
			// Only the query is replayed. On the constructor path it is still null.
			if (mQuery != null) {
				finder.search(mQuery);
			}
			addView(finder);
		}

		@Override
		public View getView() {
			return this;
		}

		@Override
		public LatLng getLastSelectedPlaceId() {
			// A list has no map position to pick, so this always returns null.
			return null;
		}

		@Override
		public void search(LocationQuery query) {
			Exec.assertMainThread();
			// defer search until view init
			mQuery = query;
			final ViewLocationFinderSimpleList finder = mFinder.get();
			if (finder != null) {
				finder.search(query);
			}
		}

		@Override
		public Optional<StoreLocation> getSelectedStore() {
			final ViewLocationFinderSimpleList finder = mFinder.get();
			if (finder != null) return finder.getSelectedStore();
			// Without a finder an empty Optional is returned, never null.
			return Optional.none();
		}

		@Override
		public void setOnStoreChosenCallback(Procedure<Optional<StoreLocation>> callback) {
			mStoreChosenCallback = callback;
		}

		/**
		 * The list finder accepts these calls and ignores them: options, wait indicator, custom
		 * locations, location selection and destroy.
		 */
		@Override
		public void setOptions(LocationFinderFactory.FinderOptions... options) {

		}

		@Override
		public void hideWait() {

		}

		@Override
		public void setCustomStoreLocations(List<StoreLocation> storeLocations) {

		}

		@Override
		public boolean closeExtraView() {
			return mFinder.get().closeExtraView();
		}

		@Override
		public void selectLocation(LatLng latlng) {

		}

		@Override
		public void destroy() {

		}
	}
}
