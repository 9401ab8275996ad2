/*
 * An abstract controller for one AppCompat activity: it styles the root view and action bar,
 * registers a service that imports images shared into the app through intents, and offers helpers
 * that screens share. These include a per-state stack of saved property maps, per-Id loading
 * progress that is cleared on every state change, dialogs for network and login failures, and an
 * action-bar configurator that can add a side-menu drawer. Data-source access that may need a
 * login or a network runs as futures off the main thread. Those workers post dialogs to the UI
 * thread and block until the user answers. Static helpers start view initialization on new threads
 * whose Looper thread-local points at the main looper.
 */
package de.brilaro.cewe.applib.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.app2.intent.IntentImages;
import de.brilaro.android.core.app2.intent.ds.DataSourceIntentContent;
import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceActivityUIController;
import de.brilaro.android.core.app2.service.ServiceIntentManager;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.core.ui.lifecycle.UIViewGroup;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_Wait;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.Assistant;
import de.brilaro.cewe.applib.core.ui.task.developercfg.NativeCrashChecker;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.ViewTimeLine;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;
import std.services.ServiceContainer;
import std.services.ServiceDSL;

public abstract class UIController<CustomActivity extends AppCompatActivity>
        extends ServiceActivityUIController<CustomActivity>
		implements CFWModuleManager.CWStartupFailService, ContextProvider {

	/**
	 * Weak so the static reference does not keep a controller and its activity alive; each
	 * constructor call replaces it, so getInstance yields the newest controller still reachable,
	 * or null.
	 */
	private static WeakReference<UIController> sUiController = new WeakReference(null);
	/**
	 * Highest progress seen per Id. Entries with progress at or below zero are removed, and
	 * onSetState clears the whole map.
	 */
	private HashMap<Id, Float> mURILoadingProgress;
	/**
	 * A second activity that getContext prefers while it is set and not finishing; it is cleared
	 * when that activity is destroyed.
	 */
	private CustomActivity mOutsideContext = null;
	/**
	 * The last dialog opened by the received-files notices, checked so that a new notice is not
	 * opened over a visible one.
	 */
	DialogMessage mNotificationDialog;
	/**
	 * Boxed so that "never set" differs from false; isVideoEnabled throws until setVideoEnabled
	 * has run.
	 */
	private Boolean mIsVideoEnabled;
	private static int sLooperIndex = 0;
	/**
	 * Static cache of the parsed assistant configuration, shared by all instances and filled on
	 * the first decode.
	 */
	private static Assistant mAssistent;
	/**
	 * Built once per controller from the application and returned by getAuthCache.
	 */
	private final AuthCacheProvider.AuthCache mAuthCache =
			de.brilaro.cewe.applib.core.utils.AuthCache.createAuthCache(getApplication());


	/**
	 * Runs the callable on the calling thread after making the main looper available to it.
	 *
	 * @param runnable the initialization to run
	 */
	public static <R, E extends Throwable> R syncViewInit(Interrupt.ExceptionalCallable<R, E> runnable)
			throws InterruptedException, E {
		// Done before the call so that code in the callable which asks Looper.myLooper() on this
		// thread gets the main looper.
		setupMainLooperReference();
		return runnable.call();
	}

	public static Thread asyncViewInitAtRuntime(ViewGroup parent, final Runnable runnable) {
		return asyncViewInitAtRuntime(null, parent, runnable);
	}

	public static Thread asyncViewInitAtRuntime(ThreadGroup parent, ViewGroup rootView, final Runnable runnable) {
		// Returns null whenever no new thread is started: when there is no runnable, or when the
		// view is shown in a layout editor, where the runnable runs synchronously on the calling
		// thread instead.
		if (runnable == null) {
			return null;
		}

		if (rootView != null && rootView.isInEditMode()) {
			runnable.run();
			return null;
		} else {
			return asyncViewInit(parent, runnable);
		}
	}

	public static Thread asyncViewInit(final Runnable runnable) {
		return asyncViewInit(null, runnable);
	}

	/**
	 * Runs the runnable on a new thread in the given group (or the looper group if none is given),
	 * with the main looper made available to that thread.
	 */
	public static Thread asyncViewInit(final ThreadGroup parent, final Runnable runnable) {

		// Without a group, threads go into the shared static "looper" group. Each thread is named
		// after the runnable's class, so it can be told apart in thread dumps.
		return Forked.forkInto((null == parent) ? mLoopers : parent, () -> {
			setupMainLooperReference();
			Thread.currentThread().setName(runnable.getClass().getName());
			runnable.run();
		});
	}

	/**
	 * Replies the map of the last saved ui state, if any, and removes it from the state
	 */
	public Map<String, Object> popLastState(AbsUserInterfaceState uiState) {
		// Starts from an empty list so that a failed load still reaches the checks below. The
		// loaded value may itself be null, which is why both are tested.
		List<Map<String, Object>> stateStack = new ArrayList<Map<String, Object>>();
		try {
			// Blocks on the future. On interruption or failure the error is logged and the method
			// carries on with an empty stack, so it returns null.
			stateStack = uiState.loadPropertiesTransient().get();
		} catch (InterruptedException e) {
			LoggerFactory.getLogger(uiState.getClass()).warn("failed to load properties", e);
		} catch (ExecutionException e) {
			LoggerFactory.getLogger(uiState.getClass()).warn("failed to load properties", e);
		}
		Map<String, Object> stateMap = null;
		// The last entry is the top of the stack: for a stored [a, b] this returns b and saves [a]
		// back.
		if (null != stateStack && stateStack.size() > 0) {
			stateMap = stateStack.get(stateStack.size() - 1);
		}
		// Saves only when something was popped, so an empty or missing stack leaves the stored
		// properties as they were.
		if (null != stateMap) {
			stateStack.remove(stateStack.size() - 1);
			uiState.savePropertiesTransient(stateStack);
		}
		return stateMap;
	}

	public void pushLastState(AbsUserInterfaceState uiState, Map<String, Object> state) {
		// If loading fails, the error is logged and the stack counts as empty. The saved list then
		// holds only the new map, and any earlier entries are replaced.
		List<Map<String, Object>> stateStack = null;
		try {
			stateStack = uiState.loadPropertiesTransient().get();
		} catch (InterruptedException e) {
			LoggerFactory.getLogger(uiState.getClass()).warn("lastProjectMap not existing", e);
		} catch (ExecutionException e) {
			LoggerFactory.getLogger(uiState.getClass()).warn("lastProjectMap not existing", e);
		}
		if (null == stateStack) {
			stateStack = new ArrayList<Map<String, Object>>();
		}

		// Appended at the end, so the next popLastState returns this map first.
		stateStack.add(state);
		uiState.savePropertiesTransient(stateStack);
	}

	public UIController(ServiceActivityEvents<CustomActivity> activity, FutureManager futureManager,
	                    ServicePermissions<CustomActivity> servicePermissions) {
		super(activity, futureManager);
		// Registers this controller as the one getInstance returns, replacing any earlier one.
		sUiController = new WeakReference<>(this);

		mServicePermissions = servicePermissions;
		getUIViewGroup().setBackgroundColor(Color.WHITE);

		// The call exists only from that API level on. Turning splitting off makes the view group
		// send a multi-touch gesture to one child instead of splitting its pointers across
		// children.
		if (API.isHoneycomb()) {
			getViewGroup().setMotionEventSplittingEnabled(false);
		}
		getActivity().getSupportActionBar().setBackgroundDrawable(
				getActivity().getResources().getDrawable(R.drawable.action_bar_background));
		// Must exist before the first state change, because onSetState clears it.
		mURILoadingProgress = new HashMap<>();
		// Declares a service module tied to ServiceActivityEvents reaching the Running status. It
		// requires the listed services and exports an IntentImages object whose callback imports
		// URIs received through intents.
		getServiceContainer().declare(new ServiceDSL.Module() {
			ServiceDSL.event on =
					ServiceDSL.Events.startIf(ServiceActivityEvents.class, ServiceContainer.ServiceStatus.Running);
			ServiceDSL.require<ServiceActivityEvents<?>> events;
			ServiceDSL.require<ServicePermissions<?>> permissions;
			ServiceDSL.require<ServiceIntentManager> intents;
			ServiceDSL.require<DataSourcePool> dsp;
			ServiceDSL.export<IntentImages> intentImages = () -> {
				// The IntentImages object and its received-images callback are set up on the main
				// thread, and the object is handed back to whoever requires the export.
				return main.returnFromMain(() -> {
					final IntentImages via = new IntentImages(events.require(), permissions.require(), intents.require());
					via.registerImagesReceivedCallback(uris -> {
						final Logger log = LoggerFactory.getLogger(getClass());
						log.debug("intent-uris: got {} uris", uris.size());
						// Non-content URIs are removed in place before the empty check, so a share
						// made only of, say, file URIs ends here without any dialog.
						filterImageIntentList(uris);
						if (uris.size() == 0) {
							return;
						}

						// Runs only when the pool holds a data source named "intent-content"; that
						// source is cast to DataSourceIntentContent.
						dsp.require().getDataSource("intent-content").ifPresent(ds -> {
							// The target folder is external storage, then the app's projects
							// folder, then share/fotos. mkdirs creates any missing levels.
							final File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppLibSpecificsFactory
									.getAppSpecifics().getProjectsFolder() + File.separator + "share" + File.separator + "fotos");
							rootDir.mkdirs();
							final TaskWithProgress<Pair<Integer, List<Id>>, DSErr> task = ((DataSourceIntentContent) ds).addContent(uris, Optional.some(rootDir));
							// Progress is only printed, on a background executor.
							task.withProgress(Exec.inBackground(), (t, d) -> {
								Lang.println("Intent content import at {} from 1", d);
							});

							// Handled on the main thread. A positive first value in the result
							// pair shows the new-files notice, and any error shows the
							// unsupported-files notice. An import of zero items without an error
							// shows nothing.
							task.whenDone(Exec.inMain(), (r -> {
								r.ifOk(tuple -> {
									if (tuple.getFirst() > 0) {
										showDialogReceivedNewFiles();
									}
									return Result.none();
								});
								if (r.hasErr()) {
									showDialogReceivedUnsupportedFiles();
								}
								return Result.none();
							})).logErr();
							return Optional.none();
						});
					});
					return via;
				});
			};
		});
	}

	protected void filterImageIntentList(List<Uri> uris) {
		List<Uri> remove = new ArrayList<>();
		for (Uri uri : uris) {
			LoggerFactory.getLogger(this.getClass()).info("Intent-URI: " + uri.toString());
			if (uri.getScheme() != null) {
				if (!uri.getScheme().contains("content")) {
					remove.add(uri);
				}
			}
		}
		uris.removeAll(remove);
	}

	/**
	 * Returns a close button for the side menu header.
	 */
	public View getSideMenuHeaderCloseButton() {
		FrameLayout frame = new FrameLayout(mContext);
		// The button is as wide and tall as the toolbar, with a quarter of that size as padding on
		// each side. A 56 px toolbar gives 14 px padding and leaves 28 px for the icon.
		final int size = getActionbarConfigurator().getToolbarHeight();
		ViewImage2 button = new ViewImage2(getContext());
		button.setBackground(getResources().getDrawable(R.drawable.action_bar_background_hamburger_only));
		button.setImage(R.drawable.global_icon_menu_close);
		int padding = UIProperties.dipToPix(10);

		padding = (int) (size / 4.f);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(v -> {
			getActionbarConfigurator().closeSidemenu();
		});
		frame.addView(button, new ViewGroup.LayoutParams(size, size));
		return frame;
	}

	private boolean isNotificationDialogShowing() {
		return ((mNotificationDialog != null) && mNotificationDialog.isShowing());
	}

	private void showDialogReceivedNewFiles() {
		Lang.println("intent-uris: does it happen?");
		if (!isNotificationDialogShowing()) {
			// Opened on the UI handler 500 ms later. The dialog is stored so that later notices
			// are skipped while it is visible.
			postDelayed(() -> {
				Lang.println("should show dialog for intent-uris");
				mNotificationDialog = Dlg.showMessage(getContext(),
						TextRes.from(R.string.external_photos_message));
			}, 500);
		}
	}

	private void showDialogReceivedUnsupportedFiles() {
		if (!isNotificationDialogShowing()) {
			postDelayed(() -> {
				mNotificationDialog = Dlg.showMessage(getContext(),
						TextRes.from(R.string.external_photos_error_message));
			}, 500);
		}
	}

	public List<PriceListCategories> getPriceListCategoriesForStandardSideMenu() {
		return PriceListCategories.allCategories();
	}

	public abstract AbsApplicationCewe getApplication();

	public abstract CFWModuleManager getCEWE();

	@Override
	public CustomActivity getActivity() {
		return super.getActivity();
	}

	@Override
	protected CWActionbarConfigurator createActionbarConfigurator() {
		// Every configurator built here goes through prohibitClickThroughActionMode before it is
		// returned.
		CWActionbarConfigurator actionbarConfigurator = new CWActionbarConfigurator();
		prohibitClickThroughActionMode(actionbarConfigurator);
		return actionbarConfigurator;
	}

	public IGraphics getGraphicsForEngines() {
		return AndroidGraphics.getInstance();
	}

	public DataSourcePool getGlobalVFSPool() {
		return getApplication().getVFSPool();
	}


	@Override
	public void onInternetFailed(final Throwable exception) {
		// Must run off the UI thread: the dialog is posted there, and this thread waits on resume,
		// so a caller on the UI thread would never get its dialog shown.
		final SettableFuture<Object> resume = SettableFuture.create();
		post(() -> {
			// An SSL handshake failure anywhere in the cause chain gets a dialog whose action
			// finishes the activity and kills the process. resume is never set, so the caller
			// stays blocked until the process ends.
			if (Objects.traceContains(exception, SSLHandshakeException.class)) {
				DefaultFutureManager.showExceptionDialog(mContext, exception, null, null, (dlg, which) -> {
					getActivity().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				});
			} else if (XTCIException.isException(exception, 1005)) {
				// An XTCIException with code 1005 gets the exception dialog, and its confirm
				// callback lets the caller continue.
				DefaultFutureManager.showExceptionDialog(mContext, exception, () -> resume.set(null), null, null);
			} else {
				// Every other failure gets the internet error dialog: the first callback lets the
				// caller continue, and the second finishes the activity and kills the process.
				DefaultFutureManager
						.getDialogErrorInternet(mContext, () -> resume.set(null),
								() -> {
									getActivity().finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}, exception, null,
								false).show();
			}
		});
		try {
			// Any failure of the wait is rethrown unchecked.
			resume.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String formatDay(int day) {
		// Maps 1 to 7 onto the strings day1_long to day7_long; any other value throws.
		switch (day) {
			case 1:
				return mContext.getString(R.string.day1_long);
			case 2:
				return mContext.getString(R.string.day2_long);
			case 3:
				return mContext.getString(R.string.day3_long);
			case 4:
				return mContext.getString(R.string.day4_long);
			case 5:
				return mContext.getString(R.string.day5_long);
			case 6:
				return mContext.getString(R.string.day6_long);
			case 7:
				return mContext.getString(R.string.day7_long);
			default:
				throw new RuntimeException("unkown day: " + day);
		}
	}

	public String formatClockTime(int time) {
		// The time is encoded as hours times 100 plus minutes: 930 gives "9:30" and 1305 gives
		// "13:05". Minutes below 10 get a leading zero; hours never do.
		int hour = (time / 100);
		int minute = time % 100;
		return hour + ":" + (minute < 10 ? ("0" + minute) : minute);
	}

	public void openNetworkSettings() {
		Intent network_settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
		network_settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(network_settings);
	}

	public static void openBrowser(Context context, final String uri) {
		openBrowser(context, Uri.parse(uri));
	}

	public static void openBrowser(Context context, final Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an activity, and
		// starting an activity from such a context without the flag fails.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	public static UIController getInstance(Context ctx) {
		// ctx is not used. The result is the newest constructed controller, or null when none
		// exists or it has been collected.
		return sUiController.get();
	}

	private List<DTO> mReceivedFiles;

	public List<DTO> getReceivedFiles() {
		return mReceivedFiles;
	}

	public void setReceivedFiles(List<DTO> receivedFiles) {
		mReceivedFiles = receivedFiles;
	}

	public void setVideoEnabled(boolean videoEnabled) {
		mIsVideoEnabled = videoEnabled;
	}

	public boolean isVideoEnabled() {
		if (null == mIsVideoEnabled) {
			// Guards against reading the flag before setVideoEnabled has set it.
			throw new NullPointerException("video enabled has not been initialized yet!");
		}
		return mIsVideoEnabled;
	}

	public void goBackToHome() {
		// Home is reached by moving backward into a fresh UIS_Wait state, built by the supplier.
		setGoingBackward(() -> {return new UIS_Wait(this); });
	}

	@Override
	protected final Integer getDefaultBackgroundColor() {
		return null;
	}

	public Drawable getDefaultBackgroundDrawable() {
		return null;
	}

	public int getDefaultColorBackground() {
		return 0xffeaeaea;
	}

	/**
	 * Returns the default screen orientation according to the customization configuration.
	 */
	public int getScreenOrientationDefault() {
		// Checked in order: rotatable gives USER; then fixed horizontal gives LANDSCAPE and fixed
		// vertical gives PORTRAIT, with horizontal winning if both are set. Any throwable while
		// reading those flags gives USER. After that, a locked orientation keeps the current
		// orientation, and otherwise the result is USER.
		if (getCEWE().getModule(CWMCustomization.class).getConfiguration().isScreenRotatable()) {
			return ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		try {
			boolean lockedOrientationHorizontal = getCEWE().getModule(CWMCustomization.class).getConfiguration()
					.isFixedHorizontal();
			boolean lockedOrientationVertical = getCEWE().getModule(CWMCustomization.class).getConfiguration()
					.isFixedVertical();
			if (lockedOrientationHorizontal) {
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				if (lockedOrientationVertical) {
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}
		} catch (Throwable e) {
			return ActivityInfo.SCREEN_ORIENTATION_USER;
		}

		if (getCEWE().getModule(CWMCustomization.class).getConfiguration().isLockedOrientation()) {
			return getCurrentOrientation();
		}

		return ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	public void setOutsideContext(CustomActivity outsideContext) {
		if (null != outsideContext) {
			// An observer is added only when a new, different activity is attached, so attaching
			// the same one twice adds no second observer.
			if (outsideContext != mOutsideContext) {
				final String activityName = outsideContext.getLocalClassName();
				LoggerFactory.getLogger(getClass()).info("UIController attached temporary context " + activityName);
				outsideContext.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
					// Clears the field only if the destroyed activity is still the attached one,
					// so the destroy of an older activity does not drop a newer one. Passing null
					// to this setter detaches at once.
					if (event == Lifecycle.Event.ON_DESTROY && source == mOutsideContext) {
						mOutsideContext = null;
						LoggerFactory.getLogger(getClass()).info("UIController detached temporary context " + activityName);
					}
				});
			}
		}
		this.mOutsideContext = outsideContext;
	}

	@Override
	public CustomActivity getContext() {
		// Falls back to the base context when no outside activity is set or it is finishing.
		if (null != mOutsideContext && !mOutsideContext.isFinishing()) {
			return mOutsideContext;
		}

		return super.getContext();
	}

	@Override
	public void onCrash(Thread currentThread, Throwable ex) {
		// Deleting the checker file is best effort; any failure is ignored so the base crash
		// handling always runs.
		try {
			NativeCrashChecker.deleteCheckerFile(getContext());
		} catch (Exception e) {

		}
		super.onCrash(currentThread, ex);
	}

	@Override
	public void onCriticalError(Throwable error) {
		// Throws on the UI thread, so the error surfaces there as an uncaught exception wrapped
		// around the given one.
		post(() -> {
			throw new RuntimeException("injected critical error", error);
		});
	}

	@Override
	public void onClientDisabled(Throwable exception) {
		post(() -> {
			DefaultFutureManager.getDialogClientDisabled(mContext).show();
		});
	}

	public UIViewGroup getUIViewGroup() {
		return getViewGroup();
	}

	@Override
	public UIToolBar getToolBar() {
		return super.getToolBar();
	}

	public String getStringResourceByName(String name) {
		String packageName = getActivity().getPackageName();
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		int resId = getResources().getIdentifier(name, "string", packageName);
		return getActivity().getString(resId);
	}

	public int getDrawableResourceByName(String name) {
		String packageName = getActivity().getPackageName();
		// Returns 0 when no drawable has that name.
		return getResources().getIdentifier(name, "drawable", packageName);
	}

	public void setURILoadingProgress(Id uri, float progress) {
		// Zero or less removes the entry. Otherwise the larger value is kept, so progress never
		// moves back within a state: 0.4 then 0.3 stays 0.4, and 0 resets it.
		if (progress <= 0) {
			mURILoadingProgress.remove(uri);
		} else {
			Float oldProgress = mURILoadingProgress.get(uri);
			if (null != oldProgress) {
				mURILoadingProgress.put(uri, Math.max(progress, oldProgress));
			} else {
				mURILoadingProgress.put(uri, progress);
			}
		}

	}

	public Float getURILoadingProgress(Id uri) {
		// Null when no progress is recorded for the Id.
		return mURILoadingProgress.get(uri);
	}


	public abstract CWWorkspace getWorkspace();

	@Override
	public void onSetState(Class<? extends AbsUserInterfaceState> from, Class<? extends AbsUserInterfaceState> to) {
		super.onSetState(from, to);
		// Runs after the base transition, so progress from the old state does not carry into the
		// new one.
		mURILoadingProgress.clear();
	}

	@Override
	protected boolean shouldBeInFullScreen() {
		return false;
	}

	public boolean waitForUIS(long msWait, Class... state) throws InterruptedException {
		// Polls every 50 ms and needs an exact class match; subclasses do not count. With msWait
		// 120 it checks at 0, 50 and 100 ms, then returns false after about 150 ms. With msWait at
		// or below zero it returns false without checking.
		for (long t = 0; t < msWait; t += 50) {
			for (Class stateClass : state) {
				if (getCurrentUIS().getClass().equals(stateClass)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	public void postIn(int delayInPosts, final Runnable runnable) {
		// Re-posts itself delayInPosts times before running, so the runnable waits that many extra
		// trips through the queue. postIn(2, r) runs r in the third posted task.
		post(() -> {
			if (delayInPosts <= 0) {
				runnable.run();
			} else {
				postIn(delayInPosts - 1, runnable);
			}
		});
	}

	public void notifySetupCeweIsDone() {
	}

	/**
	 * Decodes the bundled assistant configuration; the result is cached.
	 */
	public Assistant decodeMPSAssistentConfiguration() throws Exception {
		return decodeMPSAssistentConfiguration(getContext());
	}

	public static Assistant decodeMPSAssistentConfiguration(Context context) throws Exception {
		// Returns the cached assistant when present. Otherwise it parses the bundled raw XML
		// resource, unmarshals its root element into an Assistant and caches that.
		Assistant assistant = mAssistent;
		if (assistant != null) {
			return mAssistent;
		}

		InputStream in;
		in = context.getResources().openRawResource(R.raw.cewe_assistent);
		Document doc;
		try {

			doc = XMLHelper.load(in);
			Element root = doc.getDocumentElement();
			assistant = new XMLUnmarshaller().unmarshal(root, Assistant.class);
			mAssistent = assistant;

		} finally {
			// Closed even when parsing throws; in that case nothing is cached.
			in.close();
		}
		return assistant;
	}

	public abstract void restartModules();

	public abstract void resetApplication();

	public abstract boolean switchToUIState(UIStates.UIDirection direction, CWProject<?> lastOpenedCWProject);

	public abstract void switchToUIStateStart(UIStates.UIDirection direction);

	public abstract void switchToUIStateShoppingCart(UIStates.UIDirection direction);

	public abstract void switchToPriorState(UIStates.UIDirection direction);

	public abstract void switchToUpState(UIStates.UIDirection direction, Class<? extends AbsUserInterfaceState> oldStateClass);

	private final ServicePermissions<CustomActivity> mServicePermissions;

	public ServicePermissions<CustomActivity> getServicePermissions() {
		return mServicePermissions;
	}

	public ListenableFuture<DTO> resolveDoAuth(DataSourcePool dataSourcePool, Id id) {
		return resolveDoAuth(dataSourcePool, id, null);
	}

	public ListenableFuture<DTO> resolveDoAuth(DataSourcePool dataSourcePool, Id id, String cookie) {
		// Runs on the "authentication" queue. It first tries a plain fetch, and only on failure
		// logs in through the source that matches the Id's data source and fetches again.
		return GCD.submit("authentication", () -> {

			final RefBoolean error = new RefBoolean(false);
			Result<DTO, DSErr> data = DS.get(dataSourcePool, id);
			if (data.isOk()) {
				return data.get();
			}

			ISourceManager.ISource source = SourceManager.get().guessSourceByDataSourceId(id.getDataSourceId()).get();
			if (source == null) {
				// An unknown source fails the future with NotYetImplementedException.
				throw new NotYetImplementedException("Unknown datasource id=" + id.getDataSourceId());
			}

			RefBoolean retry = new RefBoolean(true);
			// retry starts true, so the first login always happens, and the loop repeats until a
			// handler below sets it false or a fetch succeeds.
			do {
				Result<?, ?> result = source.login(this).await();
				if (result.isOk()) {
					data = DS.get(dataSourcePool, id);
					if (data.isOk()) {
						return data.get();
					}
				}

				// Looks at the login error if the login failed, otherwise at the error of the
				// second fetch. A channel error shows the internet dialog and waits: continuing
				// retries the login, quitting stops. An interrupt stops. Any other error retries
				// when the login failed, and stops with an error when the login succeeded but the
				// fetch still failed.
				Lang.matchTrace(result.hasErr() ? (Err) result.getErr() : (Err) data.getErr(),
						Lang.unmatched(o -> {
							if (result.isOk()) {
								retry.set(false);
								error.set(true);
							} else {
								retry.set(true);
							}
							return Result.none();
						}),
						Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, e1 -> {
							try {
								resolveMissingInternet(dataSourcePool, null, e1.asException()).get();
							} catch (InterruptedException | ExecutionException e) {
								retry.set(false);
							}
							return Result.none();
						}),
						Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, e1 -> {
							retry.set(false);
							return Result.none();
						}));
			} while (retry.get());

			// error is set only when the login worked but the fetch did not, and then the fetch
			// error is thrown. Every other exit ends in CancellationException.
			if (error.get()) {
				throw data.getErr().asException();
			}
			throw new CancellationException();
		});
	}


	public ListenableFuture<DTO> resolveMissingInternet(DataSourcePool dataSourcePool, Id id, Throwable incommingException) {
		SettableFuture<Boolean> future = SettableFuture.create();
		// The continue choice completes the future; the other choice fails it with the incoming
		// exception, which makes future.get throw and fails the returned future.
		post(() -> DefaultFutureManager
				.getDialogErrorInternet(mContext, () -> future.set(true), () -> future.setException(incommingException),
						incommingException, null, false).show());

		return GCD.submit("connect to internet", () -> {
			future.get();
			// With a null Id the future yields null, so it only waits for the user. resolveDoAuth
			// uses it that way. With an Id it fetches again and fails with
			// NotYetImplementedException if the fetch fails.
			if (id != null) {
				Result<DTO, DSErr> result = DS.get(dataSourcePool, id);
				if (result.isOk()) {
					return result.get();
				} else {
					throw new NotYetImplementedException();
				}
			}
			return null;
		});
	}

	public ListenableFuture<DTO> resolveIgnoreAuth(final DataSourcePool dataSourcePool, final Id id, Exception incommingException) {
		return GCD.submit("authentication", new Callable<DTO>() {
			@Override
			public DTO call() throws Exception {
				// A single fetch with no login attempt; any error fails the future.
				Result<DTO, DSErr> result = DS.get(dataSourcePool, id);
				if (result.isOk()) {
					return result.get();
				} else {
					throw new NotYetImplementedException();
				}
			}
		});
	}

	@Override
	public AuthCacheProvider.AuthCache getAuthCache() {
		return mAuthCache;
	}

	/**
	 * Action-bar configurator bound to this controller. It adds a side-menu drawer, one-item
	 * action menus and a timeline custom view, and each builder method returns this for chaining.
	 */
	public class CWActionbarConfigurator
			extends StandardActionbarConfigurator<UIController<CustomActivity>.CWActionbarConfigurator> {

		private ViewTimeLine mTimeLine;
		private View mSideMenu;
		private View mShownSideMenu;

		public CWActionbarConfigurator() {
			super(UIController.this);
		}

		/**
		 * Offers the side menu: apply puts it as the start drawer into the drawer layout that holds
		 * the controller's views, opened by the navigation icon of the action bar. Without such a
		 * drawer layout there is no side menu.
		 */
		public CWActionbarConfigurator enableSideMenu(View sideMenu) {
			mSideMenu = sideMenu;
			return this;
		}

		@Override
		public CWActionbarConfigurator clear() {
			// Dropping the side menu here makes the next apply remove a menu that is still shown.
			mSideMenu = null;
			return super.clear();
		}

		@Override
		public void apply() {
			super.apply();
			// The menu is captured now, so later calls on the configurator do not change queued
			// work; view changes run through main.run.
			final View sideMenu = mSideMenu;
			main.run(() -> applySideMenu(sideMenu));
		}

		private void applySideMenu(View sideMenu) {
			// A shown menu that differs from the new one is detached first, so switching or
			// clearing the menu takes it out of the drawer.
			if (mShownSideMenu != null && mShownSideMenu != sideMenu && mShownSideMenu.getParent() instanceof ViewGroup) {
				((ViewGroup) mShownSideMenu.getParent()).removeView(mShownSideMenu);
				mShownSideMenu = null;
			}
			if (sideMenu == null) {
				return;
			}
			DrawerLayout drawer = null;
			// Walks the ancestors of the controller's view group up to the nearest DrawerLayout.
			for (ViewParent p = getViewGroup().getParent(); p != null; p = p.getParent()) {
				if (p instanceof DrawerLayout) {
					drawer = (DrawerLayout) p;
					break;
				}
			}
			final UIToolBar toolBar = getToolBar();
			if (drawer == null || toolBar == null) {
				return;
			}
			// A view can have only one parent, and addView throws if it already has one, so the
			// menu is detached from elsewhere first. It is added 280 dp wide and full height at
			// the start edge.
			if (sideMenu.getParent() != drawer) {
				if (sideMenu.getParent() instanceof ViewGroup) {
					((ViewGroup) sideMenu.getParent()).removeView(sideMenu);
				}
				drawer.addView(sideMenu, new DrawerLayout.LayoutParams(UIProperties.dipToPix(280),
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
			}
			mShownSideMenu = sideMenu;
			final DrawerLayout drawerLayout = drawer;
			// Shows the drawer-arrow icon, and tapping it opens the drawer on the side menu.
			toolBar.setNavigationIcon(new DrawerArrowDrawable(toolBar.getContext()));
			toolBar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(sideMenu));
		}

		/**
		 * Shows the shopping cart action if the cart is not empty.
		 */
		public CWActionbarConfigurator showShoppingcartIfNeeded(final Runnable runAction) {
			// Adds nothing when the cart module reports an empty cart.
			if (!getCEWE().getModule(CWMCart.class).isCartEmpty()) {
				showShoppingcart(runAction);
			}
			return this;
		}


		/**
		 * These overrides only narrow the return type, so chained calls keep the configurator's
		 * own methods.
		 */
		@Override
		public CWActionbarConfigurator setHierarchyUpAction(String title, OnMenuItemClicked onItemClicked) {
			return super.setHierarchyUpAction(title, onItemClicked);
		}

		@Override
		public CWActionbarConfigurator setHierarchyUpAction(int titleResId, OnMenuItemClicked onItemClicked) {
			return super.setHierarchyUpAction(titleResId, onItemClicked);
		}

		@Override
		public CWActionbarConfigurator setHierarchyUpAction(OnMenuItemClicked onItemClicked) {
			return super.setHierarchyUpAction(onItemClicked);
		}


		public CWActionbarConfigurator showNext(OnMenuItemClicked clickable) {
			// Each show method loads a one-item menu resource and binds the click to that item's
			// id.
			setActionbarMenu(R.menu.main_activity_actions_next);
			addAction(R.id.action_next, clickable);
			return this;

		}

		public CWActionbarConfigurator showClose(OnMenuItemClicked clickable) {
			setActionbarMenu(R.menu.main_activity_actions_close);
			addAction(R.id.action_close, clickable);
			return this;
		}

		public CWActionbarConfigurator showCancel(OnMenuItemClicked clickable) {
			setActionbarMenu(R.menu.main_activity_actions_cancel);
			addAction(R.id.action_cancel, clickable);
			return this;
		}

		private CWActionbarConfigurator showShoppingcart(final Runnable runAction) {
			setActionbarMenu(R.menu.main_activity_actions_cart);
			addAction(R.id.action_cart, new OnMenuItemClicked() {
				@Override
				public void onMenuItemClicked(MenuItem item) {
					runAction.run();
				}
			});
			return this;
		}

		public CWActionbarConfigurator addTimeLine(int[] dots) {
			// Each call builds a new timeline with white text and shows it as the custom view;
			// getTimeLine returns it for later progress updates.
			mTimeLine = new ViewTimeLine(mContext);
			mTimeLine.setTextColor(Color.WHITE);
			mTimeLine.setDots(dots);
			setCustomView(mTimeLine);
			return this;
		}

		public ViewTimeLine getTimeLine() {
			return mTimeLine;
		}

		public CWActionbarConfigurator setTimeline(ViewTimeLine timeLine) {
			this.mTimeLine = timeLine;
			setCustomView(mTimeLine);
			return this;
		}

		public CWActionbarConfigurator setTimeLineProgress(int value) {
			// Does nothing without a timeline; the layout request follows the smooth progress
			// change.
			if (mTimeLine != null) {
				mTimeLine.setProgressSmoothly(value);
				mTimeLine.requestLayout();
			}
			return this;
		}

	}

	/**
	 * Sets the calling thread's value in Looper's private static sThreadLocal to the main looper,
	 * so Looper.myLooper() and looper-less Handlers on this thread use the main queue. If
	 * reflection fails, the trace is printed and the thread is left as it was.
	 */
	public static void setupMainLooperReference() {
		try {
			Field field = Looper.class.getDeclaredField("sThreadLocal");
			field.setAccessible(true);
			((ThreadLocal) field.get(Looper.class)).set(Looper.getMainLooper());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private static volatile boolean mCanInitAsync = true;

	/**
	 * Parent group for threads from asyncViewInit when no group is given; it is created as a child
	 * of the group of the thread that loads this class.
	 */
	public static ThreadGroup mLoopers = new ThreadGroup(Thread.currentThread().getThreadGroup(), "looper");

	/**
	 * HandlerThread that keeps its own looper, then points its Looper thread-local at the main
	 * looper from within its own loop.
	 */
	protected static class LooperThread extends HandlerThread {
		private Handler mHandler;
		private Looper mRealLooper;

		private Object mHandlerLock = new Object();

		public LooperThread(String name) {
			super(name);
		}

		public LooperThread(String name, int priority) {
			super(name, priority);
		}

		public Handler getHandler() {
			// Created lazily under the lock and bound to the thread's real looper, so it keeps
			// posting to this thread even after the thread-local has been redirected.
			synchronized (mHandlerLock) {
				if (mHandler == null) {
					mHandler = new Handler(mRealLooper);
				}
				return mHandler;
			}
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
			// Stored before the redirect, so getHandler binds to this thread's queue rather than
			// the main one.
			mRealLooper = getLooper();
			// The switch runs as a message on this thread, so it takes effect inside the running
			// loop once preparation has finished.
			getHandler().post(() -> {
				setupMainLooperReference();
			});
		}
	}
}
