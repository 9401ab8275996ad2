/*
 * Starts the app's main activity and wires it into the service container, where steps run only
 * once named services report Running. initModules declares modules that export the UI controller,
 * the URI parser and the start-screen categories. It also registers the app's resource data
 * source, then calls initEventHandler. initEventHandler chains one-shot hooks: a wait screen while
 * setup runs, background DLC prefetch, applib setup once CWMFinish runs, and finally a background
 * task that picks the first UI state. The config flags for the global orientation are synced with
 * the locked orientation on the way.
 */
package de.brilaro.cewe.cewefotowelt;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brilaro.datasource.androidresource.DataSourceAndroidRes;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.applib_mobilecase.applib_mobilecase;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.IActivityCewe;
import de.brilaro.cewe.applib.core.analytics.campaigns.ICampaignProvider;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CeweUriParser;
import de.brilaro.cewe.applib.core.modules.ResourcesWizCompacter;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_Wait;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.googlePhotosMigration.GooglePhotosMigrationUI;
import de.brilaro.cewe.applib.postcard.ui.task.style.UIS_Style;
import de.brilaro.cewe.applib.print.applib_print;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.UIS_DfmStickyCode;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib_book.applib_book;
import de.brilaro.cewe.cewefotowelt.Analytics.FotoweltCampaignProvider;
import de.brilaro.cewe.cewefotowelt.modules.CeweUriParserFotowelt;
import de.brilaro.cewe.cewefotowelt.service.ServicePrefetchDLC;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.ProjectSpecificsFotowelt;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.InterruptedRuntimeException;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.RefObject;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DataSourcePool;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

public class ActivityCeweFotowelt extends AbsActivityCewe<ApplicationCeweFotowelt> implements IActivityCewe {
    {
        // Runs for every new activity instance and replaces the static ViewManagementConsole hook,
        // so the console renders postcard styles through UIS_Style.
        ViewManagementConsole.sRenderPostcardStyles = UIS_Style::renderAllStyleTemplates;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initModules() {
        // Exports the UIController only after ServiceAndroidCrashUI and DataSourcePool are
        // declared, built from the required activity events and permissions services.
        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;
            ServiceDSL.require<ServicePermissions<AbsActivityCewe>> permissions;
            ServiceDSL.require<UIProperties> uiProperties;

            // create the ui controller on the ui thread
            @ServiceDSL.After({ServiceAndroidCrashUI.class, DataSourcePool.class})
            ServiceDSL.export<UIController> create = () -> {
                // ref carries the controller out of the block handed to main.ran; the return below
                // reads it after main.ran comes back, so it relies on that block having run by
                // then.
                RefObject<UIController> ref = new RefObject<>();
                try {
                    main.ran(() -> {
                        DefaultFutureManager<UIController> futureManager = new DefaultFutureManager<>();
                        UIController uiController = new UIController(events.require(), futureManager, permissions.require());
                        futureManager.setUIController(uiController); // controller and future manager reference each other

                        // Every error reported by a future is shown as an exception dialog on this
                        // activity, and the handler returns true for each of them.
                        uiController.setErrorHandler(errorFutureInfo -> {
                            DefaultFutureManager.showExceptionDialog(ActivityCeweFotowelt.this, errorFutureInfo, null, null, null);
                            return true;
                        });
                        ref.set(uiController);
                    });
                } catch (InterruptedException e) {
                    // An interruption while waiting on main.ran is rethrown wrapped in the
                    // unchecked InterruptedRuntimeException.
                    throw new InterruptedRuntimeException(e);
                }
                return ref.get();
            };
        });

        // Once the DataSourcePool export is Running, builds one Android-resource data source from
        // R.drawable and R.raw and adds it to the pool; the same instance goes to ArtworkDrawer
        // below.
        Services.runOnce(this, ServiceDSL.ifExport(DataSourcePool.class, ServiceContainer.ServiceStatus.Running), () -> {
            DataSourceAndroidRes androidRes = new DataSourceAndroidRes(getApplicationContext(), 2745L, "2745", R.drawable.class, R.raw.class);
            SourceManager.getDSP().add(androidRes);
            // the artwork drawer uses the app resources
            ArtworkDrawer.setAppResources(androidRes);
        });

        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceActivityEvents<AbsActivityCewe>> events;

            // The parser is built from the same activity events service used by the UI controller
            // module.
            ServiceDSL.export<CeweUriParser> parser = () -> new CeweUriParserFotowelt(events.require());
        });

        // The modules above are declared before the superclass's own; the start-screen module
        // below follows them and needs the exported UIController.
        super.initModules();

        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<ServiceActivityEvents<ActivityCeweFotowelt>> events;
            ServiceDSL.require<UIController> uiController;

            // Start-screen categories are created only after CWMResourcesUpdateXTCIData, and
            // receive the exported UIController.
            @ServiceDSL.After(CWMResourcesUpdateXTCIData.class)
            ServiceDSL.export<ServiceStartScreenCategories> startScreenCategories = () -> new ServiceStartScreenCategories(uiController.require());
        });

        initEventHandler();

        UtilFirebaseRemoteConfig.fetchRemoteConfig(this);
    }

    @Override
    protected void initEventHandler() {
        // While setup runs, going forward with a UIController and module manager hands the manager
        // to SetupProgress, starts its operation and shows UIS_Wait.
        UIStates.setGoingForward(this, UIController.class, CWModuleManager.class, (controller, moduleManager) -> {
            SetupProgress.setModuleManager(moduleManager);
            SetupProgress.startOperation(false);
            return new UIS_Wait(controller, false);
        });

        new EventHandlerInitializer().init(this);

        // Two nested one-shot hooks: once a lifecycle UIController exists and CWMAnalytics is
        // Running, Dlg gets a default internet-error callback; the cast expects that controller to
        // be the applib core UIController.
        Services.runOnce(this, de.brilaro.android.core.ui.lifecycle.UIController.class, uiController ->
                Services.runOnce(this, ServiceDSL.ifExport(CWMAnalytics.class, ServiceContainer.ServiceStatus.Running), CWMAnalytics.class,
                        analytics -> Dlg.setDefaultInternetErrorCallback(new CWInternetErrorCallback((de.brilaro.cewe.applib.core.ui.UIController) uiController))));

        // Once this app's UIController and CWMXTCIService are both Running, a forked task creates
        // the DLC manager off the calling thread.
        Services.runOnce(this, ServiceDSL.ifExport(UIController.class, ServiceContainer.ServiceStatus.Running), () ->
                Services.runOnce(this, ServiceDSL.ifExport(CWMXTCIService.class, ServiceContainer.ServiceStatus.Running), UIController.class, controller ->
                        Forked.fork(() -> {
                            DLCManager mgr = DLCManagerFactory.createDLCManager(controller);

                            // make sure the resource factory provides access to dlc resources
                            controller.getCEWE().getModule(CWMResources.class).getFactory().setDlcManager(mgr);
                            // prefetch in background thread
                            ServicePrefetchDLC.prefetch(controller.getContext(), controller.getCEWE().getModule(CWMResources.class).getFactory(), mgr);
                        })));

        // After CWMFinish is Running, the migration preparation runs on a forked thread; an
        // interruption just ends it.
        Services.runOnce(this, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), () ->
                Forked.fork(() -> {
                    try {
                        GooglePhotosMigrationUI.doBackgroundPreparation(this);
                    } catch (InterruptedException ignore) {
                    }
                }));

        // The print, mobile-case and book applibs are set up once, as soon as CWMFinish is
        // Running.
        Services.runOnce(this, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), CWMFinish.class, finish -> {
            applib_print.setup(ActivityCeweFotowelt.this);
            applib_mobilecase.setup(getApplication());
            applib_book.setup();
        });

        Services.runOnce(this, ServiceDSL.ifExport(CWMFinish.class, ServiceContainer.ServiceStatus.Running), CWMFinish.class, finish -> {
            try {
                // Waits for resource compacting to be done and for the parser, controller,
                // configuration and finish module, then queues the first-screen decision as a
                // background task.
                Services.runOnce(ActivityCeweFotowelt.this, ServiceDSL.ifExport(ResourcesWizCompacter.ResourcesWizCompactingDone.class, ServiceContainer.ServiceStatus.Running),
                        CeweUriParser.class, UIController.class, CWMConfiguration.class, CWMFinish.class, (parser, controller, config, finishModule) -> {
                    // intents for this activity are allowed now and the configuration is loaded
                    return Task.create(Exec.inBackground(), () -> {
                        // A start intent held back during setup is restored into the activity and
                        // cleared, so it is applied only once.
                        if (mOriginalStartIntent.get() != null) {
                            setIntent(mOriginalStartIntent.get());
                            mOriginalStartIntent.set(null);
                        }


                        // The controller is told setup is done before orientation is synced and
                        // before the URI callback is registered.
                        controller.notifySetupCeweIsDone();

                        configureGlobalLandscape(config);

                        // once the intent uri callback is registered, incoming uris are handled
                        parser.registerCallback(new IntentUriCallback(ActivityCeweFotowelt.this, parser, controller));

                        // First screen, in order: a parser-chosen state; else a sticky order's
                        // code screen; else a restored controller state; else the development
                        // screen in development mode; else the start screen. Example: no custom
                        // state, no sticky order, restore fails, development mode off →
                        // switchToUISStart.
                        if (parser.hasCustomFirstUIS()) {
                            // an intent from outside decides the first ui state
                            SetupProgress.stopOperation();
                            parser.switchUIStateFromIntentUri(UIStates.UIDirection.Forward, controller);
                        } else {
                            // check if there's a sticky order
                            DfmOrder lastStickyOrder = DfmOrderManager.getLastStickyOrder(controller.getContext());


                            if (lastStickyOrder != null) {
                                UIStates.setGoing(UIStates.UIDirection.Forward, controller, () -> new UIS_DfmStickyCode<>(controller, lastStickyOrder));
                            } else {
                                // restoreUIController returning true means a saved state was
                                // restored, so no start screen is switched to.
                                if (!restoreUIController(controller)) {
                                    if (config.getPhotoworldConfiguration().isDevelopmentMode()) {
                                        ProjectSpecifics.switchToUISDevelopment(UIStates.UIDirection.Forward, controller);
                                    } else {
                                        ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, controller);
                                    }
                                }
                            }
                        }

                        // The task yields no value; its work is only the state switch.
                        return Result.none();
                    });
                });
            } catch (IllegalStateException e) {
                // Registering the hook can throw IllegalStateException when the activity is gone;
                // that case is only logged.
                LoggerFactory.getLogger(ActivityCeweFotowelt.class).info("activity is already gone, which may be normal: ", e);
            }
        });

    }

    /**
     * Syncs the GLOBAL_LANDSCAPE and GLOBAL_PORTRAIT flags with the activity's locked orientation.
     * Example: locked LANDSCAPE while GLOBAL_LANDSCAPE is false sets landscape true and portrait
     * false, then commits. If the flags already match, or no orientation is locked, nothing is
     * written.
     */
    private void configureGlobalLandscape(CWMConfiguration config) {
        boolean globalLandscape = config.getConfigurationAbstraction().getTypedMap().getEntry("GLOBAL_LANDSCAPE").getBoolean().equals(Boolean.TRUE);
        boolean globalPortrait = config.getConfigurationAbstraction().getTypedMap().getEntry("GLOBAL_PORTRAIT").getBoolean().equals(Boolean.TRUE);
        LOCKED_ORIENTATION lockedOrientation = getLockedOrientation();

        boolean isDirty = false;
        if (!globalLandscape && lockedOrientation == LOCKED_ORIENTATION.LANDSCAPE) {
            config.getConfigurationAbstraction().getTypedMap().getEntry("GLOBAL_LANDSCAPE").setBoolean(true);
            config.getConfigurationAbstraction().getTypedMap().getEntry("GLOBAL_PORTRAIT").setBoolean(false);
            isDirty = true;
        }

        if (!globalPortrait && lockedOrientation == LOCKED_ORIENTATION.PORTRAIT) {
            config.getConfigurationAbstraction().getTypedMap().getEntry("GLOBAL_PORTRAIT").setBoolean(true);
            config.getConfigurationAbstraction().getTypedMap().getEntry("GLOBAL_LANDSCAPE").setBoolean(false);
            isDirty = true;
        }

        // Commits only when a flag changed; a failed commit is logged and the in-memory values
        // stay changed.
        if (isDirty) {
            try {
                config.commit();
            } catch (IOException e) {
                Log.e(ActivityCeweFotowelt.class.getSimpleName(), "Could not commit configuration!");
            }
        }
    }

    @Override
    protected ProjectSpecifics.IProjectSpecifics getProjectSpecifics() {
        // Each call returns a new ProjectSpecificsFotowelt instance.
        return new ProjectSpecificsFotowelt();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public ICampaignProvider getCampaignProvider() {
        // Always the shared FotoweltCampaignProvider instance.
        return FotoweltCampaignProvider.getInstance();
    }

    @Override
    public String getPrefixForCrashReporter() {
        // Fixed prefix for crash reports from this app.
        return "CFWA";
    }
}
