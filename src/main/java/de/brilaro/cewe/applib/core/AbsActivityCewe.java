/*
 * Base activity that sets up the app's shared services, restores screen state and handles incoming
 * intents. onCreate installs the dialog builders and project specifics, marks first runs, and
 * declares service modules: a flush on pause, a storage-failure dialog, crash reporting, intent
 * handling, permissions and the photo source manager. It also registers certificates and the
 * campaign provider, builds a relaunch pending intent and applies the launch intent. UI controller
 * state goes through onSaveInstanceState, onRestoreInstanceState and then restoreUIController,
 * which uses it at most once. Static counters let other code ask whether any activity was created
 * or is visible, and a toggle can route resources, theme and the layout inflater through wrappers.
 */
package de.brilaro.cewe.applib.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.crashlytics.android.Crashlytics;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.app2.service.ServiceIntentManager;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums;
import de.brilaro.android.sourcemanager.BaseSources.SourceCameraRoll;
import de.brilaro.android.sourcemanager.BaseSources.SourceExplorer;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignProvider;
import de.brilaro.cewe.applib.core.analytics.campaigns.ICampaignProvider;
import de.brilaro.cewe.applib.core.modules.CWMCache;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.sources.SourceIntentContent;
import de.brilaro.cewe.applib.core.sources.SourceSmb;
import de.brilaro.cewe.applib.core.sources.SourceSynology;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CEWEErrorDialogBuilder;
import de.brilaro.cewe.applib.core.ui.dialog.CEWEMessageDialogBuilder;
import de.brilaro.cewe.applib.core.ui.dialog.CEWEProgressDialogBuilder;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.developercfg.NativeCrashChecker;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ThreadObserver2;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderTransferForegroundService;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.UnconfirmedOrdersToken;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineUtils;
import de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoQueryActivity;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.actionbar.IMenuProvider;
import de.brilaro.cewe.applib.core.ui.views.actionbar.MenuContainer;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.Supportiety;
import de.brilaro.cewe.applib.core.utils.UtilDynamicLinks;
import de.brilaro.cewe.applib.core.utils.UtilShowIds;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.net.HTTPClient;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.jkvc.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Lang;
import std.RefObject;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.TaskWithProgress;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.implementations.VFSUnix;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;
import std.services.services.ServiceCrashDataCollector;

/**
 * The App type parameter only sets the return type of getWDYApplication; subclasses must supply
 * the project specifics, the crash reporter prefix and the event handler setup.
 */
public abstract class AbsActivityCewe<App extends AbsApplicationCewe> extends WDYActivity implements IMenuProvider {

    /**
     * A static flag which indicates if the onCreate was called.
     */
    private static volatile boolean mCreated = false;

    /**
     * A static counter which indicates how many activities are currently visible.
     */
    private static volatile int mVisibleCount = 0;

    /**
     * Extra key read by handleIntent; the value "openOrderStatus" together with a "value" extra
     * opens the order status screen.
     */
    public static final String INTENT_EXTRA_ACTION = "action";
    /**
     * Extra that holds a TabStrategy; it is only looked at when INTENT_START_AFTER_CHECKOUT is
     * also true on a new intent.
     */
    public static final String INTENT_CLEAR_TAB_STATE = "INTENT_CLEAR_TAB_STATE";
    /**
     * Boolean extra; when true, a new intent rebuilds the back stack from the start screen, and
     * restoreUIController drops any saved controller state.
     */
    public static final String INTENT_START_AFTER_CHECKOUT = "INTENT_START_AFTER_CHECKOUT";

    static final boolean SaveInstanceStates = true;

    /**
     * Created in onCreate before super.onCreate and given its Menu in onCreateOptionsMenu, so it
     * holds no menu until the options menu has been created.
     */
    protected MenuContainer mMenuContainer;

    /**
     * Set only when onCreate runs without saved state, so after a recreation from a Bundle this
     * and mStartActivity stay null.
     */
    protected PendingIntent mPendingIntent;
    protected Intent mStartActivity;
    /**
     * Request code for the relaunch PendingIntent; with FLAG_CANCEL_CURRENT, each fresh onCreate
     * cancels the earlier pending intent that has the same code and replaces it.
     */
    protected int mPendingIntentId = 16064208;
    /**
     * Keeps the intent the activity was created with, because onPause sets the activity's own
     * intent to null.
     */
    protected RefObject<Intent> mOriginalStartIntent;
    ViewPrototypeKeeper mPrototypeKeeper;
    /**
     * When true, getResources, getTheme and the layout inflater service return the wrapped objects
     * below instead of the normal ones.
     */
    boolean mIsWrapResources = false;
    /**
     * Set only while the wrapped theme is being built, so that a nested getTheme call during that
     * build returns super.getTheme() and does not recurse back into getWrappedTheme.
     */
    boolean mIsThemeWrappingBarrier = false;
    LayoutInflater mWrappedLayoutInflater;
    Resources mWrappedResources;
    Resources.Theme mWrappedTheme;

    /**
     * Filled by onRestoreInstanceState and cleared by restoreUIController, so a saved controller
     * state is applied at most once.
     */
    Parcelable mUiControllerRestoreState = null;

    /**
     * Attached as a fragment during onCreate.
     */
    protected NativeCrashChecker mNativeCrashChecker;
    public static InstallReferrerClient referrerClient;

    /**
     * A labelRes of 0 means the manifest label is a literal string, so it is read from
     * nonLocalizedLabel; otherwise the string resource is looked up, which gives the localized
     * name used for the task description.
     */
    protected String getApplicationName(Context context) {

        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

    }

    /**
     * Runs for every new activity instance and replaces the factory's message, error and progress
     * builder classes, so dialogs made through DialogBuilderFactory afterwards use the builders of
     * this library.
     */
    public AbsActivityCewe(){
        DialogBuilderFactory.getInstance().setDialogBuilderMessage(CEWEMessageDialogBuilder.class);
        DialogBuilderFactory.getInstance().setDialogBuilderError(CEWEErrorDialogBuilder.class);
        DialogBuilderFactory.getInstance().setDialogBuilderProgress(CEWEProgressDialogBuilder.class);
        Dlg.setDefaultSourceNameProvider(new DefaultSourceNameProvider());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the Activity service in the application container is stopped,
        // and the created flag, menu container and project specifics are set, all before
        // super.onCreate runs, so they already exist while the base class creates itself.
        LoggerFactory.getLogger(getClass()).debug("onCreate called " + new Date().toString());

        final AbsApplicationCewe applicationCewe = AbsApplicationCewe.getInstance(this);
        applicationCewe.getServiceContainer().stop(Activity.class);
        mCreated = true;
        mMenuContainer = new MenuContainer();

        ProjectSpecifics.setInstance(getProjectSpecifics());

        super.onCreate(savedInstanceState);

        // getPreferences uses a file named after the concrete activity class, so "first run" is
        // tracked per subclass: the first launch reads the default true and writes false, and
        // later launches read false and skip this block.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean firstRun = prefs.getBoolean("is_first_run", true);

        if (firstRun) {
            // mark first time has ran.
            SharedPreferences.Editor editor = prefs
                            .edit();
            editor.putBoolean("is_first_run", false);
            // commit writes the flag at once, before the ReferralReceiver is created, so a crash
            // during referral handling does not repeat it on the next launch.
            editor.commit();
            new ReferralReceiver(this);
        }

        mPrototypeKeeper = new ViewPrototypeKeeper(this);


        // The module needs the activity event service and, once that service is ready, registers a
        // pause callback that flushes all sessions each time the activity pauses; start()
        // activates the declaration.
        this.getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;

            ServiceDSL.run once = () -> events.require().register(new ServiceActivityEvents.AbsActivityEventCallback<AbsActivityCewe>() {


                @Override
                public void onActivityPause(AbsActivityCewe absActivityCewe) {
                    SessionManager.flushAll();
                    LoggerFactory.getLogger(getClass()).info("flush");
                }
            });

        })
                        .start();

        // This runs only if the DataSourcePool export ends up Failed. It then shows a dialog that
        // cannot be cancelled: the settings button opens the permission screen and the close
        // button ends the application.
        Services.runOnce(this, ServiceDSL.ifExport(
                        DataSourcePool.class,
                        ServiceContainer.ServiceStatus.Failed
        ), ServiceActivityEvents.class, events -> {
            DialogBuilderFactory.getInstance()
                            .newDialogBuilderMessage(events.getActivity())
                            .addButton(R.string.button_settings, dialog -> {
                                DefaultFutureManager.showPermissions(events.getActivity());
                            })
                            .addButton(R.string.button_close, dialog -> events
                                            .endApplication())
                            .setTitle(R.string.message_title_hint)
                            .setMessage(R.string.error_permissions_denied_localstorage)
                            .setCancelable(false)
                            .create()
                            .show();
        });

        ///////////////////////////////////////

        mNativeCrashChecker = new NativeCrashChecker();
        // commitNow attaches the crash checker fragment at once rather than on a later pass; the
        // random UUID gives each added instance its own tag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(mNativeCrashChecker, UUID.randomUUID().toString());
        ft.commitNow();

        // Both raw certificate streams are handed to HTTPClient together; this runs on every
        // onCreate, not only the first.
        InputStream certificate1 = getResources().openRawResource(R.raw.cewe_crt_1);
        InputStream certificate2 = getResources().openRawResource(R.raw.cewe_crt_2);
        List<InputStream> certificates = new ArrayList<>();
        certificates.add(certificate1);
        certificates.add(certificate2);
        HTTPClient.addSSLCertificates(certificates);

        CampaignProvider campaignProvider = CampaignProvider.getInstance();
        // getCampaignProvider returns null unless a subclass overrides it.
        campaignProvider.addProvider(getCampaignProvider());

        UtilDynamicLinks.showDeeplinkOnDevelopmentMode(this, getIntent());

        mOriginalStartIntent = new RefObject<>(getIntent());

        // Only on a fresh start: the package's launch intent gets NEW_TASK so that it can start an
        // activity from outside an existing task, and it is wrapped in the pending intent
        // described above.
        if (savedInstanceState == null) {
            mStartActivity = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Order tokens are stored in the app's internal files directory.
        UnconfirmedOrdersToken.setDataDirectory(getFilesDir());

        //init submodules last
        initModules();

        //this is just cosmetic
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // resolveAttribute follows references (true), so typedValue.data holds the resolved
            // primary color, which becomes the recents-screen color together with the launcher
            // icon and the application name.
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

            int color = typedValue.data;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_fotowelt);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getApplicationName(this), icon, color);
            setTaskDescription(taskDesc);
        }

        // onActivityNewIntent fires for intents that reach an existing activity; these are handled
        // with appOpenedByIntent false, unlike the launch intent below.
        getActivityEvents().register(new ServiceActivityEvents.AbsActivityEventCallback() {

            @Override
            public void onActivityNewIntent(Activity activity, Intent intent) {
                handleIntent(activity, intent, false);
                // after an order: the start screen in place of the checkout, with My projects over it for the projects tab
                if (Boolean.TRUE.equals(intent.getSerializableExtra(INTENT_START_AFTER_CHECKOUT))) {
                    UIController controller = UIController.getInstance(AbsActivityCewe.this);
                    controller.getBackStack().clear();
                    ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, controller);
                    // Identity comparison matches only the enum constant; CLEAR, a missing extra
                    // or any other value leaves just the start screen on the stack.
                    if (intent.getSerializableExtra(INTENT_CLEAR_TAB_STATE) == TabStrategy.GO_TO_PROJECTS_TAB) {
                        UIStates.setGoingForward(controller, UIController.class, ServiceProjects.class, UIS_Workspace::new);
                    }
                }
            }
        });

        // The intent that created the activity is handled last, after all modules have been
        // declared, and is flagged as having opened the app.
        handleIntent(this, this.getIntent(), true);

    }

    /**
     * True while at least one resumed screen has not yet been matched by a pause, whether counted
     * through onResume or registerOnResume.
     */
    public static boolean isVisible() {
        return mVisibleCount > 0;
    }

    /**
     * The method returns true if one activity of the current process was created.
     *
     * @return True if one activity of the current process was created and False if not.
     */
    public static boolean isCreated() {
        return mCreated;
    }


    @Override
    protected void onResume() {
        // mVisibleCount counts resumed screens. Each increment here or in registerOnResume must be
        // matched by a decrement in onPause or registerOnPause, or isVisible stays wrong.
        mVisibleCount++;
        super.onResume();
        // Once a screen is in front, the order transfer no longer runs as a foreground service.
        OrderTransferForegroundService.stopForegroundService(this);
    }

    @Override
    protected void onPause() {
        // This decrement pairs with the increment in onResume.
        mVisibleCount--;
        super.onPause();
        // From here on getIntent() returns null until setIntent is called again; the launch intent
        // stays reachable through mOriginalStartIntent.
        setIntent(null);
    }

    /**
     * Lets code outside these activity lifecycles count itself as visible; each call must be
     * paired with registerOnPause or isVisible stays true.
     */
    public static void registerOnResume() {
        mVisibleCount++;
    }

    public static void registerOnPause() {
        mVisibleCount--;
    }

    /**
     * Unchecked cast: under type erasure it only checks that the Application is an
     * AbsApplicationCewe, so a mismatch shows up as a ClassCastException where the result is used
     * as App.
     */
    public App getWDYApplication() {
        return (App) getApplication();
    }

    /**
     * Tablets are locked to landscape and all other devices to portrait; NONE is never returned
     * here.
     */
    public LOCKED_ORIENTATION getLockedOrientation() {
        if (UIProperties.IsScreenTablet()) {
            return LOCKED_ORIENTATION.LANDSCAPE;
        } else {
            return LOCKED_ORIENTATION.PORTRAIT;
        }
    }

    /**
     * Passed to LegacyCrashSubmissionEngine when the crash UI service is built.
     */
    public abstract String getPrefixForCrashReporter();

    /**
     * Clears the UI back stack, puts a plain background view on screen, then stops the
     * UIController service. initEventHandler runs once that service's export reaches Stopped, so
     * the event handler is rebuilt only after the old controller has shut down.
     */
    public void reset() {

        UIController controller = UIController.getInstance(this);
        if (controller != null) {
            controller.getUIViewGroup().getBackStack().clear();
        }

        getWindow().getDecorView().setBackgroundDrawable(getResources().getDrawable(R.drawable.default_structured_background));
        View fakeView = new View(this);
        fakeView.setBackground(getResources().getDrawable(R.drawable.default_structured_background));
        setContentView(fakeView);

        getServiceContainer().stop(UIController.class);
        Services.runOnce(
                AbsApplicationCewe.getInstance(this),
                ServiceDSL.ifExport(
                        UIController.class,
                        ServiceContainer.ServiceStatus.Stopped),
                () -> {
                    Lang.println("UI-controller has stopped, starting up...");
                    initEventHandler();
                });

        Lang.printCallStack("MODULES MANAGER LIFECYCLE STUFF NOT IMPLEMENTED");

    }

    public void restartModules() {

    }

    /**
     * Read at the start of onCreate and installed as the ProjectSpecifics instance before
     * super.onCreate.
     */
    protected abstract ProjectSpecifics.IProjectSpecifics getProjectSpecifics();

    /**
     * Returns null by default; subclasses may supply a campaign provider.
     */
    public ICampaignProvider getCampaignProvider() {
        return null;
    }

    /**
     * Declares three service modules: crash UI, then intent manager plus permissions, then the
     * source manager. Only the last declaration calls start(). Services.crashWhenModuleFailing is
     * installed after the crash UI module has been declared.
     */
    protected void initModules() {

        this.getServiceContainer().declare(new ServiceDSL.Module() {

            ServiceDSL.require<Activity> activity;
            ServiceDSL.require<ServiceCrashDataCollector> crashDataCollector;
            ServiceDSL.require<Executor> executor;
            ServiceDSL.require<UIProperties> uiProperties;
            // Built only when the export is requested, from the activity, executor and crash data
            // collector, with a submission engine that carries this subclass's crash prefix.
            ServiceDSL.export<ServiceAndroidCrashUI> crashUI = () -> {

                final LegacyCrashSubmissionEngine submissionEngine = new LegacyCrashSubmissionEngine(activity.require(), getPrefixForCrashReporter());
                return new ServiceAndroidCrashUI(activity.require(), executor.require(), submissionEngine, crashDataCollector.require());
            };
        });

        Services.crashWhenModuleFailing(this);

        /////////////////// START NEW INTENT MANAGER ///////////////////////////////////////
        this.getServiceContainer().declare(new ServiceDSL.Module() {


            ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;

            ServiceDSL.export<ServiceIntentManager> intentManager = () -> {

                return new ServiceIntentManager(events.require());
            };

            // Dialogs are shown when a permission request fails, and the instance is also stored
            // on the application so code outside the service container can reach it.
            ServiceDSL.export<ServicePermissions> permissions = () -> {
                final ServicePermissions<AbsActivityCewe> serv = new ServicePermissions<>(events.require());
                serv.setShowDialogOnFails(true);
                AbsApplicationCewe application = (AbsApplicationCewe) getApplication();
                application.setServicePermissions(serv);
                return serv;
            };

        });

        this.getServiceContainer().declare(new ServiceDSL.Module() {


            ServiceDSL.require<ServicePermissions<AbsActivityCewe>> permissions;

            // The source manager export is ordered after ServiceAndroidCrashUI.
            @ServiceDSL.After(ServiceAndroidCrashUI.class)
            ServiceDSL.export<ISourceManager> srcManager = () -> {

                // SourceManager.get() returns a shared manager, so every source below is added
                // only if no source with that id exists yet; running the export again for a new
                // activity therefore adds no duplicates.
                ISourceManager mgr = SourceManager.get();


                // Blocks this export until the write-storage request is settled; if it ends in an
                // error, the activity finishes and the process exits before any source is
                // registered.
                Result<ServicePermissions.FeatureWriteExternalStorage, AsyncErr> writeExternalStorage = permissions.require().requestFeatureWriteExternal().await();

                if (writeExternalStorage.hasErr()) {
                    finish();
                    System.exit(0);
                } else {
                    ServicePermissions.FeatureWriteExternalStorage feature = writeExternalStorage.get();
                }

                Context ctx = permissions.require().getActivity().getApplicationContext();

                // The explorer source uses a file system source type and shows only files that
                // match the VImage filter.
                if (!mgr.getSourceBySourceId("SourceExplorer").isPresent()) {
                    BaseSource<VFSUnix> src = new SourceExplorer();
                    src.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.VImage));
                    mgr.addSource(src);
                }


                if (!mgr.getSourceBySourceId("SourceAlbums").isPresent()) {
                    mgr.addSource(new SourceAlbums(ctx.getApplicationContext()));
                }

                if (!mgr.getSourceBySourceId("SourceCameraRoll").isPresent()) {
                    mgr.addSource(new SourceCameraRoll(ctx.getApplicationContext()));
                }

                if (!mgr.getSourceBySourceId("SourceSmb").isPresent()) {
                    ISourceManager.ISource src = new SourceSmb();
                    src.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                    mgr.addSource(src);
                }

                if (!mgr.getSourceBySourceId("SourceSmb").isPresent()) {
                    ISourceManager.ISource src = new SourceSmb();
                    src.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
                    mgr.addSource(src);
                }

                if (!mgr.getSourceBySourceId("SourceSynology").isPresent()) {

                    // This source takes the activity's application context; the others use the
                    // context of the activity held by the permissions service.
                    ISourceManager.ISource src = new SourceSynology(getApplicationContext());
                    src.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.VImage));
                    mgr.addSource(src);
                }

                if (!mgr.getSourceBySourceId("SourceIntentContent").isPresent()) {
                    mgr.addSource(new SourceIntentContent(ctx));
                }

                if (!mgr.getSourceBySourceId(SourceCWCloud.ID).isPresent()) {
                    mgr.addSource(new SourceCWCloud());
                }


                return mgr;
            };


        })
                        .start();

    }

    /**
     * Values for the INTENT_CLEAR_TAB_STATE extra; only GO_TO_PROJECTS_TAB changes behaviour in
     * this class.
     */
    public enum TabStrategy {
        GO_TO_PROJECTS_TAB, CLEAR
    }

    /**
     * Flips the wrapping flag and sends a configuration change down the view tree so existing
     * views look up resources again; it returns the new state, for example true after the first
     * call and false after the second.
     */
    public boolean toggleWrapResources() {
        mIsWrapResources = !mIsWrapResources;
        getWindow().getDecorView().dispatchConfigurationChanged(getResources().getConfiguration());
        return mIsWrapResources;
    }

    /**
     * Uses super.getSystemService so that the request does not loop back through the override
     * below. If wrapping yields null, the plain inflater is returned and the field stays null, so
     * wrapping is tried again on the next call.
     */
    private LayoutInflater getWrappedLayoutInflater() {
        if (mWrappedLayoutInflater == null) {
            LayoutInflater orig = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mWrappedLayoutInflater = UtilShowIds.wrapLayoutInflaterShowIds(this, orig);
            if (mWrappedLayoutInflater == null) {
                return orig;
            }
        }

        return mWrappedLayoutInflater;
    }

    /**
     * The wrapper theme is built once and cached; while it is being built the barrier flag sends
     * nested getTheme calls to the unwrapped theme.
     */
    private Resources.Theme getWrappedTheme() {
        if (mIsThemeWrappingBarrier) {
            return super.getTheme();
        }

        if (mWrappedTheme == null) {
            mIsThemeWrappingBarrier = true;
            mWrappedTheme = new ContextThemeWrapper(this, 0).getTheme();
            mIsThemeWrappingBarrier = false;

        }

        return mWrappedTheme;
    }

    /**
     * Wraps the unwrapped resources once; the cached wrapper stays in place after wrapping is
     * turned off and is reused if it is turned on again.
     */
    private Resources getWrappedResources() {
        if (mWrappedResources == null) {
            mWrappedResources = new UtilShowIds.ResourcesWrapperShowIds(this, super.getResources());

        }

        return mWrappedResources;
    }


    /**
     * Only the layout inflater service is redirected, and only while wrapping is on; every other
     * service name goes straight to the superclass.
     */
    @Override
    public Object getSystemService(String name) {
        if (mIsWrapResources) {
            if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                return getWrappedLayoutInflater();
            }

        }

        return super.getSystemService(name);
    }

    @Override
    public synchronized Resources.Theme getTheme() {
        if (mIsWrapResources) {
            return getWrappedTheme();
        }

        return super.getTheme();
    }

    /**
     * Synchronized like getTheme, so threads reading resources see the flag and the lazily built
     * wrapper in a consistent state.
     */
    @Override
    public synchronized Resources getResources() {
        if (mIsWrapResources) {
            return getWrappedResources();
        }
        return super.getResources();
    }

    /**
     * Logs the level and heap, then checks whether any running process that lists this package is
     * perceptible or more important. Only at TRIM_MEMORY_COMPLETE with no such process does it
     * finish and kill its own process. For example, a cached process (importance 400, above
     * IMPORTANCE_PERCEPTIBLE at 230) is killed, while a visible one defers to super.
     */
    @Override
    public void onTrimMemory(int level) {


        LoggerFactory.getLogger(getClass()).info("Got onTrimMemory (level = " + level + ")");
        ThreadObserver2.logHeap();
        final String packageName = ((Application) this.getApplicationContext()).getPackageName();
        final ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        boolean atLeastOneProcessInForeground = false;

        if (activityMgr != null) {
            // getRunningAppProcesses can return null, which counts as no process in the
            // foreground.
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityMgr.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo next : runningProcesses) {

                    for (String pkg : next.pkgList) {
                        if (pkg.equals(packageName)) {
                            // Lower importance values mean more important. Foreground, visible and perceptible
                            // processes therefore count, matched by any process whose package list
                            // holds this package.
                            atLeastOneProcessInForeground |= next.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
                        }
                    }
                }
            }
        }

        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            if (!atLeastOneProcessInForeground) {
                try {
                    LoggerFactory.getLogger(getClass()).error("Closing app because of onTrimMemory(TRIM_MEMORY_COMPLETE)!");
                } catch (Exception e) {
                }

                // This path skips super.onTrimMemory because the process is ended right after.
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            } else {
                super.onTrimMemory(level);
            }
        } else {
            super.onTrimMemory(level);
        }
    }

    /**
     * Initializes the event handler; called again once the UI controller has stopped after a reset.
     */
    protected abstract void initEventHandler();

    /**
     * Hook for setting up a workspace migration; does nothing by default.
     */
    protected void setupWorkspaceMigration(UIController controller) {

    }

    /**
     * Returns the module manager held by the application; onConfigurationChanged checks it for
     * null and isDone before using any module.
     */
    public CWModuleManager getCEWE() {

        return getWDYApplication().getCEWEModuleManager();
    }

    /**
     * Acts only once the module manager is done. If the new configuration's language differs from
     * the device language stored in the setup module, the JVM default locale changes and the
     * module cache is cleared. For example, with "de" stored, a change to "en" clears the cache;
     * the stored value is not updated here, so a later change to another non-"de" language clears
     * it again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getCEWE() != null && getCEWE().isDone()) {
            CWMSetup setup = getCEWE().getModule(CWMSetup.class);
            String deviceLanguage = setup.getConfiguration().getDeviceLanguage();
            if (!newConfig.locale.getLanguage().equals(deviceLanguage)) {
                Locale.getDefault();
                Locale.setDefault(newConfig.locale);
                CWMCache cache = getCEWE().getModule(CWMCache.class);
                cache.clearCache();
            }
        }
    }

    /**
     * Static so it can serve both the launch intent and later new intents. Only the action
     * "openOrderStatus" with a non-null "value" extra starts the order status screen; any other
     * action, or a missing id, is ignored.
     */
    public static void handleIntent(Context context, Intent intent, boolean appOpenedByIntent) {

        String action = intent.getStringExtra(INTENT_EXTRA_ACTION);
        if ("openOrderStatus".equals(action)) {
            String id = intent.getStringExtra("value");
            if (id != null) {

                OrderInfoQueryActivity.start(context, id, appOpenedByIntent);

            }
        }

    }

    /**
     * Implemented by UI states that want the results of activities they started; see
     * onActivityResult below.
     */
    public interface ResultReceiver {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the current UI state, and only if it implements ResultReceiver;
        // otherwise they are dropped after super has handled them.
        AbsUserInterfaceState state = UIController.getInstance(this).getCurrentUIS();
        if (state instanceof ResultReceiver) {
            ((ResultReceiver) state).onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);

        // Stays null when the save below skipped the key because the back stack was empty.
        mUiControllerRestoreState = saveInstanceState.getParcelable("uiController");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        UIController controller = UIController.getInstance(this);
        // Nothing is saved while there is no controller or its back stack is empty, so a restore
        // then falls back to a normal start.
        if (controller != null && !controller.getBackStack().empty()) {
            final Parcelable parcelable = controller.saveInstanceState();
            outState.putParcelable("uiController", parcelable);
        }
    }

    /**
     * Returns true only if saved controller state was applied. The after-checkout flag drops the
     * state first, so that flow always begins fresh. The finally block clears the state even when
     * restoreInstanceState throws, so a failing state is not applied twice; the exception still
     * propagates to the caller.
     */
    public boolean restoreUIController(UIController controller) {
        final Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.debug("restoreUIController" + new Date().toString());
        Boolean shouldGoToStart = (Boolean) getIntent()
                        .getSerializableExtra(AbsActivityCewe.INTENT_START_AFTER_CHECKOUT);
        logger.debug("shouldGoToStart {}", shouldGoToStart);
        if (shouldGoToStart != null && shouldGoToStart) {
            mUiControllerRestoreState = null;
            logger.debug("cleaned mUiControllerRestoreState");
        }

        if(mUiControllerRestoreState != null){
            try{
                controller.restoreInstanceState(mUiControllerRestoreState);
            }finally{
                mUiControllerRestoreState = null;
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.debug("onDestroy called");
    }

    @Override
    public MenuContainer getMenuContainer() {
        return mMenuContainer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The base class result is passed back unchanged; the container only records the Menu for
        // later use.
        boolean ret = super.onCreateOptionsMenu(menu);
        mMenuContainer.setMenu(menu);
        return ret;
    }

    /**
     * Builds one instance of each listed widget type with the given context, plus an image view
     * with an icon, and keeps them in a list for as long as the activity holds this keeper.
     */
    static class ViewPrototypeKeeper {
        ArrayList<View> mPrototypes = new ArrayList<>();

        public ViewPrototypeKeeper(Context context) {
            add(new ProgressBar(context));
            add(new RadioButton(context));
            add(new RadioGroup(context));
            add(new EditText(context));
            add(new Button(context));
            add(new AppCompatCheckBox(context));

            AppCompatImageView imgView = new AppCompatImageView(context);
            imgView.setImageResource(R.drawable.ic_add);
            add(imgView);
        }

        protected void add(View view) {
            mPrototypes.add(view);
        }
    }


    /**
     * Sends crash incidents off in the background. submit creates a support ticket first and
     * attaches every crash file to it; submitOnIgnored sends only the Crashlytics report. Both
     * return errors as a Failed AsyncErr instead of throwing.
     */
    protected static class LegacyCrashSubmissionEngine implements ServiceAndroidCrashUI.CrashSubmissionEngine {

        private final Activity mContext;
        private final String mPrefix;

        public LegacyCrashSubmissionEngine(Activity context, String prefix) {
            mContext = context;
            mPrefix = prefix;
        }

        @Override
        public TaskWithProgress<List<ServiceAndroidCrashUI.Submission>, Float> submit(ServiceCrashDataCollector crashDataCollector, List<ServiceCrashDataCollector.CrashIncident> crashIncidents) {
            return TaskWithProgress.create(Exec.inBackground(), Float.class, context -> {
                // Progress is published as -1 before any work starts.
                context.publishProgress(-1f);
                try {
                    String strPackage = mContext.getPackageName();
                    // Stays -1 when the package info lookup fails; the failure is printed and
                    // submission goes on.
                    int versionCode = -1;
                    try {
                        final PackageManager packageManager = mContext.getPackageManager();
                        versionCode = packageManager.getPackageInfo(strPackage, 0).versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String strVersion = AppLibSpecificsFactory.getAppSpecifics().getVersionName();
                    Supportiety supportiety = Supportiety.createDefault("YOUR_APP_ID", "YOUR_API_SECRET");
                    Supportiety.ApplicationDetails appDetails = new Supportiety.ApplicationDetails(strPackage, strVersion, versionCode);
                    Supportiety.Ticket ticket = supportiety.createTicket(appDetails);
                    // The ticket code is written to the log file before uploading, so it is
                    // recorded even if the upload fails later.
                    HotlineUtils.appendTicketCodeToLogFile(ticket, mContext);

                    return Result.ok(uploadCrash(crashIncidents, supportiety, ticket));

                } catch (Exception e) {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            });
        }

        /**
         * Walks every file of every incident. Each throwable.json supplies the message and the
         * JSON text, with the last such file winning; every file, throwable.json included, is
         * attached to the ticket when there is one. The results are then turned into one
         * Crashlytics exception. The atomic references act as mutable holders that the lambda can
         * write to.
         */
        private List<ServiceAndroidCrashUI.Submission> uploadCrash(List<ServiceCrashDataCollector.CrashIncident> crashIncidents, Supportiety supportiety, Supportiety.Ticket ticket) throws IOException, InterruptedException {
            AtomicReference<String> msgRef = new AtomicReference<>();
            AtomicReference<String> jsonRef = new AtomicReference<>();
            for (ServiceCrashDataCollector.CrashIncident incident : crashIncidents) {
                for (ServiceCrashDataCollector.CrashData crashData : incident.getCrashData()) {
                    for (File f : crashData.getData()) {
                        // Each file is handled separately through UtilDSError.handleErrors, with a
                        // ProtocolException rethrown as an IOException inside it.
                        UtilDSError.handleErrors(mContext, false, () -> {
                            try {
                                if (f.getName().equals("throwable.json")) {
                                    try (final FileInputStream inStream = new FileInputStream(f)) {
                                        InputStreamReader inputStreamReader = new InputStreamReader(inStream);
                                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                        String line;
                                        String strJSON = "";
                                        while ((line = bufferedReader.readLine()) != null) {
                                            // Lines are joined without newlines, which does not
                                            // matter for JSON.
                                            strJSON += line;
                                        }

                                        // skip the tag and the opening quote of the message value
                                        final String msgTag = "\"msg\":";
                                        final int idxOfMsg = strJSON.indexOf(msgTag);
                                        final boolean hasMsg = idxOfMsg >= 0 && strJSON.startsWith("\"", idxOfMsg + msgTag.length());
                                        // Example: for {"msg":"Boom","trace":[]} the tag sits at
                                        // 1, the character at 7 is a quote, msgPart starts at 8
                                        // and the next quote is at 4, so msg is "Boom". If "msg"
                                        // is absent or not followed by a quote, as in "msg":null,
                                        // msg is null.
                                        final String msgPart = hasMsg ? strJSON.substring(idxOfMsg + msgTag.length() + 1) : "";
                                        final int idxQuote = msgPart.indexOf("\"");
                                        final String msg = hasMsg ? msgPart.substring(0, idxQuote) : null;

                                        msgRef.set(msg);
                                        jsonRef.set(strJSON);
                                    } catch (Exception e) {
                                        LoggerFactory.getLogger(this.getClass().getSimpleName()).info("Error parsing throwable", e);
                                    }
                                }

                                try (final FileInputStream inStream = new FileInputStream(f)) {
                                    if (ticket != null) {
                                        final String blobId = supportiety.appendBlob(ticket, f.getName(), inStream);
                                        Lang.println("ticketId: {}", blobId);
                                    }
                                }
                            } catch (Supportiety.ProtocolException e) {
                                throw new IOException(e);
                            }
                        });
                    }
                }
            }

            List<ServiceAndroidCrashUI.Submission> submissions = new ArrayList<>();

            // Always recorded, as "No Ticket" when there is none.
            Crashlytics.setString("Ticket:", ticket != null ? ticket.getId() : "No Ticket");
            // Created even if no throwable.json was found, in which case it has a null message and
            // its own stack trace.
            final Throwable exception = new Throwable(msgRef.get());
            final String json = jsonRef.get();
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray trace = jsonObject.optJSONArray("trace");
                StackTraceElement[] stack = new StackTraceElement[trace.length()];
                for (int i = 0; i < trace.length(); ++i) {
                    JSONObject traceElement = trace.optJSONObject(i);
                    // Missing keys give "" for the strings and 0 for the line number, because the
                    // opt getters return defaults.
                    stack[i] = new StackTraceElement(traceElement.optString("c"), // declaring class
                                                     traceElement.optString("m"), // method name
                                                     traceElement.optString("f"), // file name
                                                     traceElement.optInt("l") //line number
                    );
                }

                exception.setStackTrace(stack);
            }

            Crashlytics.logException(exception);

            // Without a ticket the list is empty, so the caller gets no submission id.
            if (ticket != null) {
                submissions.add(new ServiceAndroidCrashUI.Submission(ticket.getId()));
                Lang.println("ticketId: {}", ticket);
            }
            return submissions;
        }

        // uploads the crashes without creating a ticket
        @Override
        public TaskWithProgress<String, Float> submitOnIgnored(ServiceCrashDataCollector crashDataCollector, List<ServiceCrashDataCollector.CrashIncident> crashIncidents) {
            // Passing null for both the client and the ticket skips every blob upload, so only the
            // Crashlytics report is sent; on success the result is "ok".
            return TaskWithProgress.create(Exec.inBackground(), Float.class, context -> {
                context.publishProgress(-1f);
                try {
                    uploadCrash(crashIncidents, null, null);
                    return Result.ok("ok");
                } catch (Exception e) {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            });
        }
    }

    /**
     * getLockedOrientation here returns only LANDSCAPE or PORTRAIT.
     */
    public enum LOCKED_ORIENTATION {
        NONE, LANDSCAPE, PORTRAIT
    }
}
