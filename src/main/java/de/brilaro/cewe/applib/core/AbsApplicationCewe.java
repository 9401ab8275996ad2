package de.brilaro.cewe.applib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import de.brilaro.android.core.app2.WDYApplication;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.modules.ServiceCacheObserver;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.ReloadableResourceCache;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.app.IModule;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.mediastore.DataSourceMediaStore;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

import std.Procedure;
import std.datasource.DataSourcePool;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

/**
 * The base of the app's application: it builds the app's modules ({@link #configureCEWE}) into
 * the module manager and offers the manager, and each module once it is created, as services of
 * the application, as is the app's pool of data sources. The modules are created by the setup
 * screen through the manager. The static getters wait until the module they need is created.
 */
public abstract class AbsApplicationCewe extends WDYApplication implements IApplicationCewe {

    /** Which order service the app talks to. */
    public enum ServerMode {
        /** The live service. */
        Live,
        /** A test service, e.g. one on this machine. */
        Test
    }

    private static final String PREFERENCES_CRASH_ONCE = "crash_once";

    private CFWModuleManager mModuleManager;
    private ServiceCacheObserver mCaches;
    private ReloadableResourceCache mReloadableResourceCache;
    private ServicePermissions<?> mServicePermissions;
    private CWProject<?> mWorkingProject;

    /**
     * @return the application of the context
     */
    public static AbsApplicationCewe getInstance(Context context) {
        return (AbsApplicationCewe) context.getApplicationContext();
    }

    /**
     * @return the analytics module of the app (the module that the manager holds)
     */
    protected abstract CWMAnalytics createAnalytics(ServiceCacheObserver caches);

    /**
     * @return the app's modules; dependencies name other modules by their ids
     */
    protected abstract List<CWModule> configureCEWE(ServiceCacheObserver caches);

    /**
     * @return the build's settings, for crash reports
     */
    protected abstract JSONObject describeBuildConfig();

    /**
     * @return the version of the blob store format the app writes
     */
    protected abstract int getBlobStoreVersion();

    @Override
    public void onCreate() {
        super.onCreate();
        mCaches = new ServiceCacheObserver();
        mModuleManager = new CFWModuleManager(configureCEWE(mCaches));
        // each created module becomes a service of the application, so that parts of the app can
        // wait for it; a destroyed module is withdrawn until it is created again
        mModuleManager.registerModuleListener(new AbsModuleManager.ModuleListener() {
            private final Map<IModule, ServiceContainer.DeclaredModule> mServices = new ConcurrentHashMap<>();

            @Override
            public void onModuleInitStarted(AbsModuleManager<?> manager, IModule module) {
            }

            @Override
            public void onModuleInitComplete(AbsModuleManager<?> manager, IModule module) {
                final ServiceContainer.DeclaredModule service = Services.provide(AbsApplicationCewe.this, module);
                mServices.put(module, service);
                service.start();
            }

            @Override
            public void onModuleDestroyed(AbsModuleManager<?> manager, IModule module) {
                final ServiceContainer.DeclaredModule service = mServices.remove(module);
                if (service != null) {
                    service.remove();
                }
            }
        });
        // failures while creating the modules are shown by the UI controller, once there is one
        Services.runOnce(this, CFWModuleManager.CWStartupFailService.class, mModuleManager::setStartupFailService);
        Services.provide(this, mModuleManager).start();
        // the device's photos, which the photo event finder clusters
        getVFSPool().add(DataSourceMediaStore.create());
        Services.provide(this, getVFSPool()).start();
        // the project queue of the workspace is a service, once the modules it works with are there
        getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.require<AbsCWMWorkspace> workspace;
            ServiceDSL.require<CWMCart> cart;
            ServiceDSL.require<CWMXTCIService> xtci;
            ServiceDSL.export<ServiceProjects> projects = () -> workspace.require().getServiceWorkspace();
        });

        final JSONObject build = describeBuildConfig();
        LoggerFactory.getLogger(AbsApplicationCewe.class).info("build: {}", build);
        final String versionName = getCEWEVersionName();
        final String packageName = getBuildPackageName();
        final String projectsFolder = build.optString("projects_folder", "Projects");
        AppLibSpecificsFactory.setAppSpecifics(new IAppLibSpecifics() {
            @Override
            public String getVersionName() {
                return versionName;
            }

            @Override
            public String getCEWEVersionName() {
                return versionName;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public String getProjectsFolder() {
                return projectsFolder;
            }
        });
    }

    /**
     * @return the manager of the app's modules
     */
    public CFWModuleManager getCEWEModuleManager() {
        return mModuleManager;
    }

    /**
     * @return the file of the app's configuration
     */
    protected File getConfigurationFile() {
        return new File(getFilesDir(), "configuration.properties");
    }

    /**
     * @return the cache of the order service's answers, kept across starts
     */
    public synchronized ReloadableResourceCache getReloadableResourceCache() {
        if (mReloadableResourceCache == null) {
            mReloadableResourceCache = new ReloadableResourceCache(new File(getFilesDir(), "xtci-resources.cache"));
        }
        return mReloadableResourceCache;
    }

    /**
     * @return the app's pool of data sources: the source manager's, which the photo sources join
     */
    public DataSourcePool getVFSPool() {
        return SourceManager.getDSP();
    }

    public void setServicePermissions(ServicePermissions<?> servicePermissions) {
        mServicePermissions = servicePermissions;
    }

    public ServicePermissions<?> getServicePermissions() {
        return mServicePermissions;
    }

    /**
     * Waits until the module with the id is created.
     */
    private <T> T module(String id, Class<T> type) throws InterruptedException {
        mModuleManager.awaitCreated(id);
        return mModuleManager.getModule(type);
    }

    public CWMConfiguration getMConfiguration() throws InterruptedException {
        return module(de.brilaro.cewe.app.modules.CWMConfiguration.ID, CWMConfiguration.class);
    }

    public CWResourcesFactory getCeweResources() throws InterruptedException {
        return module(CWMResources.ID, CWMResources.class).getFactory();
    }

    public CWMFulfillment getMFulfillment() throws InterruptedException {
        return module(CWMFulfillment.ID, CWMFulfillment.class);
    }

    public CWMXTCIService getMXtciService() throws InterruptedException {
        return module(CWMXTCIService.ID, CWMXTCIService.class);
    }

    /**
     * @return whether the app runs for the drugstore partner; false while the customization is
     *         not created
     */
    public boolean isDM() {
        final CWMCustomization customization = mModuleManager.getModule(CWMCustomization.class);
        return customization != null && mModuleManager.isCreated(CWMCustomization.ID) && customization.isCustDm();
    }

    public static AbsAnalyticsCewe getAnalytics(Context context) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return getInstance(context).module(CWMAnalytics.ID, CWMAnalytics.class).getAnalytics();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static CWResourcesFactory getCeweResources(Context context) throws InterruptedException {
        return getInstance(context).getCeweResources();
    }

    /**
     * Like {@link #getCeweResources(Context)}, for the main thread: an interrupt while waiting is
     * kept for later instead of thrown.
     */
    public static CWResourcesFactory getCeweResourcesInMain(Context context) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return getCeweResources(context);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static CWMConfiguration getMConfiguration(Context context) throws InterruptedException {
        return getInstance(context).getMConfiguration();
    }

    public static CWMSetup getMSetup(Context context) throws InterruptedException {
        return getInstance(context).module(CWMSetup.ID, CWMSetup.class);
    }

    public static CWMCart getMCart(Context context) throws InterruptedException {
        return getInstance(context).module(CWMCart.ID, CWMCart.class);
    }

    public static CWMFulfillment getMFullfillment(Context context) throws InterruptedException {
        return getInstance(context).getMFulfillment();
    }

    public static CWMXTCIService getMXtciService(Context context) throws InterruptedException {
        return getInstance(context).getMXtciService();
    }

    public static XTCIService getXtciService(Context context) throws InterruptedException {
        return getMXtciService(context).getXTCI();
    }

    public static CWWorkspace getWorkspace(Context context) throws InterruptedException {
        return getInstance(context).module(AbsCWMWorkspace.ID, AbsCWMWorkspace.class).getWorkspace();
    }

    public static DataSourcePool getDatasourcePool(Context context) throws InterruptedException {
        return getInstance(context).getVFSPool();
    }

    /**
     * Calls the procedure once the order service module runs.
     */
    public static void onXtciService(Context context, Procedure<XTCIService> procedure) {
        Services.runOnce(getInstance(context), CWMXTCIService.class, module -> procedure.apply(module.getXTCI()));
    }

    /**
     * Calls the procedure with the app's configuration once the configuration module runs.
     */
    public static void onConfiguration(Context context, Procedure<TypedMap> procedure) {
        Services.runOnce(getInstance(context), de.brilaro.cewe.app.modules.CWMConfiguration.class,
                module -> procedure.apply(module.getConfiguration()));
    }

    /**
     * @return Test when the order service runs on this machine or without TLS, else Live
     */
    public static ServerMode getServerMode(Context context) throws InterruptedException {
        final java.net.URL url = getXtciService(context).getServerData().getUrl();
        boolean local;
        try {
            local = InetAddress.getByName(url.getHost()).isLoopbackAddress();
        } catch (java.net.UnknownHostException e) {
            local = false;
        }
        return local || !"https".equals(url.getProtocol()) ? ServerMode.Test : ServerMode.Live;
    }

    /**
     * Makes the project the one the user works on.
     */
    public static void setWorkingProject(Context context, CWProject<?> project) {
        final AbsApplicationCewe app = getInstance(context);
        synchronized (app) {
            app.mWorkingProject = project;
        }
    }

    /**
     * @return the working project if it has the id, else the project of the id loaded from the
     *         workspace (which then becomes the working project)
     */
    public static CWProject<?> getOrLoadWorkingProject(Context context, String projectId) throws InterruptedException {
        final AbsApplicationCewe app = getInstance(context);
        synchronized (app) {
            if (app.mWorkingProject != null && projectId.equals(app.mWorkingProject.getId())) {
                return app.mWorkingProject;
            }
        }
        final CWProject<?> project = (CWProject<?>) getWorkspace(context).load(projectId).get();
        setWorkingProject(context, project);
        return project;
    }

    /**
     * Crashes the app with the throwable, the first time only for each id (remembered across
     * starts), so that the crash report is sent once; later calls only log it.
     */
    public static void crashOnce(Context context, String id, Throwable throwable) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_CRASH_ONCE, Context.MODE_PRIVATE);
        LoggerFactory.getLogger(AbsApplicationCewe.class).error("failure " + id, throwable);
        if (prefs.getBoolean(id, false)) {
            return;
        }
        prefs.edit().putBoolean(id, true).commit();
        final Exception exception = throwable instanceof Exception ? (Exception) throwable : new RuntimeException(throwable);
        new Handler(Looper.getMainLooper()).post(new ExceptionRunnable(exception));
    }

    /**
     * Throws the exception; run on the main thread, it reaches the crash handler there.
     */
    static void rethrow(Exception e) {
        throw new RuntimeException(e);
    }
}
