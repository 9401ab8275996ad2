/*
 * Category list page for mobile cases: a LoadingFrame that first shows its loading view, then a
 * RecyclerView driven by AdapterCaseCategories with a price disclaimer below it. init inflates the
 * layout on the ViewThreads thread group and signals mLoaded. setDeviceMarketingName resolves the
 * device on a background thread, detecting it when no name is given. It then builds the adapter,
 * waits for mLoaded and swaps the layout in on the main thread. Failures show a tap-to-retry view.
 * On detach, the scroll state, device name and open device-selection fragment id go into a static
 * Bundle that the next instance consumes. A configuration change rebuilds the layout in place with
 * the same data.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.applib_mobilecase.DeviceDetector;
import de.brilaro.applib_mobilecase.WCIFactory;
import de.brilaro.applib_mobilecase.device_selection.DeviceSelectionActivity;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;
import de.brilaro.device_db.Device;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.http_utils.SimpleHttp;
import de.brilaro.view_utils.ViewState;

import java.io.IOException;

import org.slf4j.LoggerFactory;

public class ViewMobileCaseProductList extends LoadingFrame implements AdapterCaseCategories.Listener,
		BackbuttonListener {
	RecyclerView mList;
	String mDeviceMarketingName;
	HtmlTextView mDisclaimer;
	/**
	 * Signaled once init has inflated the layout and set mList and mDisclaimer; onMeasure,
	 * saveBundle and the adapter thread check or await it before touching those fields.
	 * onConfigurationChanged resets it before it re-inits.
	 */
	SimpleCondition mLoaded = new SimpleCondition();
	ViewThreads mViewThreads = new ViewThreads(this);
	View mLayout;
	/**
	 * Uid of the launcher fragment while device selection is open, null once a result arrives;
	 * saved so a recreated list can reattach the result listener.
	 */
	String mSelectionFragment;

	/**
	 * State saved on detach, restored and cleared by the next instance that gets created.
	 */
	static Bundle mLastState;

	public ViewMobileCaseProductList(Context context) {
		this(context, null);
	}

	/**
	 * A saved state takes priority over selectedModel. It is read and cleared under the class
	 * lock, so only one new instance consumes it.
	 */
	public ViewMobileCaseProductList(Context context, String selectedModel) {
		super(context);

		Bundle state = null;
		synchronized (ViewMobileCaseProductList.class) {
			if (mLastState != null) {
				selectedModel = mLastState.getString("marketingName");
				state = mLastState;
				clearState();
			}
		}
		mDeviceMarketingName = selectedModel;

		init(selectedModel, state);
	}

	protected void init(String selectedModel, Bundle state) {
		UIController.asyncViewInitAtRuntime(mViewThreads.threadGroup, this, () -> {

			try {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// Inflated without attaching; it is added only when switchToView replaces the
				// loading view.
				mLayout = inflater.inflate(R.layout.view_mobilecase_product_list, this, false);


				mList = mLayout.findViewById(R.id.list);
				mDisclaimer = mLayout.findViewById(R.id.disclaimer);

				mDisclaimer.setOnClickListener(l -> onClickedDisclaimer());

				mList.setHasFixedSize(true);

				// The disclaimer text is built on the background thread, and only setText runs on
				// the main thread.
				String disclaimer = PriceDisclaimer.getPriceDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL, true);
				main.runNow(() -> {
					mDisclaimer.setText(disclaimer);
				});

				// Signaled before the device lookup starts, so a thread waiting in
				// setDeviceMarketingName can continue as soon as the adapter is ready.
				mLoaded.signal();

				setDeviceMarketingName(selectedModel, state);
			} catch (InterruptedException e) {
				// initialization was interrupted, nothing left to do
			}
		});
	}

	public void setDeviceMarketingName(String deviceMarketingName) {
		setDeviceMarketingName(deviceMarketingName, null);
	}

	/**
	 * Shows the loading view first, then does all lookups on a thread from mViewThreads; the retry
	 * view and device results call back into this overload with a null state.
	 */
	protected synchronized void setDeviceMarketingName(String deviceMarketingName, Bundle state) {
		switchToLoadingView();
		mViewThreads.switchThread(() -> {
			String selectedDeviceName = null;
			try {
				// The detected model is fetched in both branches, but it is only used when no name
				// was passed; an explicit name always counts as recognized.
				Pair<String, Boolean> data = getInitialModel(getContext());
				boolean recognized = true;
				if (deviceMarketingName == null) {
					selectedDeviceName = data.first;
					recognized = data.second;
				} else {
					selectedDeviceName = deviceMarketingName;
				}

				mDeviceMarketingName = selectedDeviceName;
				AdapterCaseCategories adapter = new AdapterCaseCategories(getContext(), selectedDeviceName, recognized, ViewMobileCaseProductList.this);

				// The adapter is built while init may still be inflating, so this waits for the
				// layout before the list is touched.
				mLoaded.await();

				mViewThreads.main(() -> {
					mList.setAdapter(adapter);
					switchToView(mLayout, null);

					// The saved scroll state is restored 100 ms after the adapter is set. If a
					// device selection was open when the state was saved, its result listener is
					// reattached to this instance.
					main.runDelayed(100L, () -> {
						if (state != null) {
							ViewState.restore(mList, state);

							String fragmentUid = state.getString("selectionFragment");
							if (fragmentUid != null) {
								DeviceSelection.linkResult(getContext(), fragmentUid, ViewMobileCaseProductList.this::onDeviceSelection);
							}
						}
					});
				});

			} catch (Throwable e) {
				// Interruptions end the task silently; every other failure shows the retry view
				// for the same name.
				if (Interrupt.traceContainsInterrupt(e)) {
					//nop
				} else {
					onError(selectedDeviceName, e);
				}
			}
		});
	}

	/**
	 * Used as fallback if the device name is unknown
	 */
	protected static Pair<String, Boolean> getInitialModel(Context ctx) throws InterruptedException, IOException, SimpleHttp.UnexpectedResponse {

		// Tablets skip detection: the first default device name is used and reported as not
		// recognized.
		if (UIProperties.IsScreenTablet()) {
			// on tablets, no device detection: take the default device
			return new Pair<>(WCIFactory.createWCI(ctx).getDeviceNames(null)[0], false);
		}

		// For example, if detection finds device X, the names looked up for X are used; the first
		// one counts as (name, true) only if it has case categories. With no detection, the names
		// for null are tried with false. If the first name has no categories, or there are no
		// names, the first default name is used with false.
		Device device = DeviceDetector.getInstance(ctx).detectDevice();
		boolean exactMatch = device != null;
		String deviceName = device != null ? device.getMarketingName() : null;
		String[] names = WCIFactory.createWCI(ctx).getDeviceNames(deviceName);

		if (names.length != 0) {
			if (!CaseStateCategory.getDeviceCategories(ctx, names[0]).isEmpty()) {
				Pair<String, Boolean> pair = new Pair<>(names[0], exactMatch);
				Log.d(ViewMobileCaseProductList.class, pair.toString());
				return pair;
			}
		}

		// fallback: take the default device
		return new Pair<>(WCIFactory.createWCI(ctx).getDeviceNames(null)[0], false);
	}

	/**
	 * When this wraps the mList, make sure that there is space at the bottom of the mList
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Skipped until the layout exists, because mList and mDisclaimer are still null before
		// that.
		if (mLoaded.isSignaled()) {
			mList.setPadding(
					mList.getPaddingLeft(),
					mList.getPaddingTop(),
					mList.getPaddingRight(),
					mDisclaimer.getMeasuredHeight()
			);
		}
	}

	protected void onClickedDisclaimer() {
		// Opens the price list with an empty title, at the first article category of the
		// mobile-case price list category.
		ProjectSpecifics.switchToUISPriceList(
				UIStates.UIDirection.Forward,
				UIController.getInstance(getContext()),
				"", UIController.getInstance(getContext()).getPriceListCategoriesForStandardSideMenu(),
				PriceListCategories.MOBILECASE.getArticleCategories()[0],
				null
		);
	}

	/**
	 * Replaces the current view with the no-internet layout; tapping it reruns the lookup with the
	 * same name, which may be null and so repeats detection.
	 */
	protected void onError(final String deviceMarketingName, Throwable e) {
		Log.e(getClass(), e);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View layout = inflater.inflate(R.layout.view_mobilecase_product_list_no_internet, this, false);
		layout.setOnClickListener(l -> {
			setDeviceMarketingName(deviceMarketingName);
		});

		switchToView(layout, null);
	}

	/**
	 * Left empty here; SelectionStateDeinDesignCases overrides it in its anonymous subclass.
	 */
	@Override
	public void onClickedCategory(CaseStateCategory category) {
	}

	@Override
	public void onClickedChangeDevice() {
		// The lookups run inside a WaitingDialog. The detected model and the current name are
		// passed to the device selection screen, and the returned fragment uid is kept for saving.
		// Exceptions escaping UtilDSError are only logged.
		WaitingDialog.forRunnable(getContext(), false, null, () -> {
			try {
				UtilDSError.handleErrors(getContext(), false, () -> {
					String model = getInitialModel(getContext()).first;
					mSelectionFragment = DeviceSelection.launch(UtilsAndroid.contextToActivity(getContext()), model, mDeviceMarketingName, ViewMobileCaseProductList.this::onDeviceSelection);
				});
			} catch (Exception e) {
				LoggerFactory.getLogger(ViewMobileCaseProductList.class).error("Got interrupted:\n" + e);
			}
		});
	}


	/**
	 * The pending fragment uid is cleared whatever the result. A null intent changes nothing;
	 * otherwise the chosen device is loaded later on the main thread.
	 */
	protected void onDeviceSelection(Intent o) {
		mSelectionFragment = null;
		if (o != null) {
			main.runLater(() -> setDeviceMarketingName(DeviceSelectionActivity.getDeviceFromActivityResult(o)));
		}
	}

	@Override
	public boolean onClickBackButton() {
		// Returns false, so the back press is not consumed here.
		return false;
	}

	@Override
	public void onClickedInfo(CaseStateCategory category) {
		final ViewProductInfo_CaseCategory info = new ViewProductInfo_CaseCategory(getContext());
		info.setCaseCategory(category);
		info.showAsDialog();
	}

	/**
	 * Returns null before the layout exists. The list state carries the keys "marketingName" and
	 * "selectionFragment", which the constructor and setDeviceMarketingName read back.
	 */
	Bundle saveBundle() {
		if (mLoaded.isSignaled()) {
			Bundle state = new Bundle();
			Bundle listState = ViewState.save(mList);
			listState.putString("marketingName", mDeviceMarketingName);
			listState.putString("selectionFragment", mSelectionFragment);
			return listState;
		}
		return null;
	}

	/**
	 * Runs under the same class lock as the constructor, so saving and consuming the shared state
	 * cannot interleave. An instance that never finished loading clears any older state rather
	 * than leaving it behind.
	 */
	void saveState() {
		synchronized (ViewMobileCaseProductList.class) {
			if (mLoaded.isSignaled()) {
				mLastState = saveBundle();
			} else {
				clearState();
			}
		}
	}


	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		// The state is saved before mLoaded is reset, so the scroll position and any open device
		// selection carry over into the new init.
		Bundle bundle = saveBundle();
		super.onConfigurationChanged(newConfig);
		switchToLoadingView();
		mLoaded.reset();
		init(mDeviceMarketingName, bundle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		saveState();
	}

	public static void clearState() {
		mLastState = null;
	}

	/**
	 * Launches the device selection activity through ActivityLauncherFragment and returns the
	 * fragment uid. linkResult attaches a new listener to that uid after recreation. Both ignore
	 * the result code and pass only the data intent on.
	 */
	private static class DeviceSelection {
		public static interface OnResult {
			void onResult(Intent data);
		}

		public static String launch(Context context, String model, String selectedModelName, OnResult onResult) throws InterruptedException {
			Intent intent = DeviceSelectionActivity.makeStartIntent(context, model, selectedModelName);
			return ActivityLauncherFragment.launchIntent(context, intent, (resultCode, data) -> {
				onResult.onResult(data);
				return null;
			});
		}

		public static void linkResult(Context context, String fragmentUid, OnResult onResult) {
			ActivityLauncherFragment.setListenerOf(context, fragmentUid, (resultCode, data) -> {
				onResult.onResult(data);
				return null;
			});
		}
	}
}
