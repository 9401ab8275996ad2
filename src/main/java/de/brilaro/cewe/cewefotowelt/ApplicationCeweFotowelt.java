/*
 * Sets up the app process: it builds the ordered module list with its dependencies, and it
 * prepares event, runtime and text-rendering support before the superclass's onCreate. The XTCI
 * module is subclassed to provide itself as a service, to set up push and the setup country, and
 * to give the article provider its XTCI. A ConditionalValue holds the MAIC service, which
 * setupMaic enables once configuration runs and which the management console can toggle. Build
 * metadata is returned as fixed values.
 */
package de.brilaro.cewe.cewefotowelt;

import android.content.Context;
import android.widget.Toast;

import com.brilaro.wdg.RuntimeContext;

import de.brilaro.android.emojicompat.EmojiCompatGlyphRenderer;
import de.brilaro.applib.eventbox.applib_eventbox;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UIS_AssistentStyleCAL;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.IApplicationCewe;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCache;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.modules.CWMFonts;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.modules.ServiceCacheObserver;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.utils.push.PushNotificationManager;
import de.brilaro.cewe.applib.core.utils.push.TradingPartnerPushConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.DesignTests;
import de.brilaro.cewe.resources.Version;
import de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.json.JSONObject;
import de.brilaro.sohandler.SoContext;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidRuntimeContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

public class ApplicationCeweFotowelt extends AbsApplicationCewe implements IApplicationCewe, MaicApplication {
    /**
     * Holds the MAIC service once setMaicService stores it; isMaicServiceSet reports whether that
     * has happened, and getMaicService reads it through get(), which can throw
     * InterruptedException.
     */
    ConditionalValue<MaicService> mMaicService = new ConditionalValue<>();

    @Override
    protected CWMAnalytics createAnalytics(ServiceCacheObserver caches) {
        // The configuration file is looked up again on each call; the analytics module gets the
        // caches, GlobalConfig.BUILD, this application and that file.
        File configfile = getConfigurationFile();
        return new CWMAnalytics(caches, GlobalConfig.BUILD, this, configfile);
    }

    @Override
    protected List<CWModule> configureCEWE(ServiceCacheObserver caches) {
        File configfile = getConfigurationFile();

        // Modules name what they depend on by ID through ModuleDependency: cache needs
        // configuration; customization needs resources and analytics; setup needs configuration
        // and customization; XTCI needs setup and resources; workspace needs resources,
        // customization and XTCI; finish needs fonts, cart and fulfillment.
        List<CWModule> modules = new ArrayList<>();
        modules.add(createAnalytics(caches));
        modules.add(new CWMConfiguration(this, configfile));
        modules.add(new CWMCache(caches, new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID)));

        // The resource database is described entirely by Version: zip name, database filename,
        // MD5, size and compressed size; the last constructor argument is passed as null.
        modules.add(new CWMResources(this,
                new de.brilaro.cewe.resources.module.CWMResources.ResourceDatabase(
                        Version.getZipFilename(),
                        Version.getDatabaseFilename(),
                        Version.getDatabaseMD5(),
                        Version.getDatabaseSize(),
                        Version.getDatabaseCompressedSize()
                ),
                null
        ));


        modules.add(new CWMCustomization(getApplicationContext(), new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID), new ModuleDependency(CWMAnalytics.ID)));
        modules.add(new CWMFonts(this, new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID)));
        // The setup module is given the PHOTOBOOK shipping group id.
        modules.add(new CWMSetup(this, ShippingGroup.PHOTOBOOK.getId(), new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID), new ModuleDependency(CWMCustomization.ID)));
        modules.add(new CWMCart(this, CWMWorkspace.class, AbsCWMWorkspace.ID));

        modules.add(new CWMXTCIService(this.getReloadableResourceCache(), new ModuleDependency(CWMSetup.ID), new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID)) {
            // Holds the service declaration made on creation; it is removed before a new one is
            // provided, on reset and on destroy, so at most one is live.
            ServiceContainer.DeclaredModule mService = null;

            @Override
            protected void cwModuleCreate(CWModuleManager moduleManager) {
                // The finally block hands this XTCI module to the article provider even when
                // creation or the steps after it throw.
                try {
                    super.cwModuleCreate(moduleManager);
                    if (mService != null) {
                        mService.remove();
                        mService = null;
                    }
                    // Provides this module as a service of the application and starts it right
                    // away.
                    mService = Services.provide(ApplicationCeweFotowelt.this, this);
                    mService.start();
                    // the partner's ordering details can be read now: the push service follows its setting
                    TradingPartnerPushConfig.initPush(ApplicationCeweFotowelt.this);
                    // the setup has its partner now: the partner's country is kept with it and the setup is complete
                    getConfigurationAbstraction().setCountry(getXTCI().getClientData().getLocale().getCountry());
                    // Setup is marked complete only after the country is stored.
                    moduleManager.getModule(CWMSetup.class).getConfiguration().setSetupComplete(true);
                } finally {
                    de.brilaro.cewe.resources.module.CWMResources cwmResources = moduleManager.getModule(de.brilaro.cewe.resources.module.CWMResources.class);
                    cwmResources.getFactory().getArticleProvider().setXTCI(this);
                }
            }

            @Override
            public void reset(CWModuleManager moduleManager) {
                super.reset(moduleManager);
                if (mService != null) {
                    mService.remove();
                    mService = null;
                }
            }

            @Override
            public void onModuleDestroy(CWModuleManager moduleManager) {
                super.onModuleDestroy(moduleManager);
                if (mService != null) {
                    mService.remove();
                    mService = null;
                }
            }

            @Override
            public XTCIService getXTCI() {
                return super.getXTCI();
            }

            @Override
            public String getInitialPushToken() {
                // Returns null when no UIController instance exists yet, when fetching the token
                // fails (logged), or when interrupted; the interrupt flag is restored in that last
                // case.
                UIController controller = UIController.getInstance(ApplicationCeweFotowelt.this);
                if (controller != null) {
                    try {
                        return PushNotificationManager.getPushToken(controller.getContext());
                    } catch (ExecutionException e) {
                        LoggerFactory.getLogger(PushNotificationManager.class).error("failed to init xtci service push token on first try", e);
                        return null;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
                return null;
            }
        });

        modules.add(new CWMWorkspace(this, new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID), new ModuleDependency(CWMCustomization.ID), new ModuleDependency(CWMXTCIService.ID)));

        modules.add(new CWMResourcesUpdateXTCIData());

        modules.add(new CWMFulfillment(this));

        modules.add(new CWMFinish(this,
                new ModuleDependency(CWMFonts.ID),
                new ModuleDependency(CWMCart.ID),
                new ModuleDependency(CWMFulfillment.ID)
        ));

        return modules;
    }

    /**
     * Fixed build metadata. The application id, flavor and appstore here repeat
     * getBuildPackageName, getBuildFlavor and getBuildAppstore, so changing one means changing
     * both.
     */
    @Override
    protected JSONObject describeBuildConfig() {
        JSONObject r = new JSONObject();
        r.put("debug", false);
        r.put("application_id", "com.example.photo");
        r.put("build_type", "release");
        r.put("flavor", "photoworldExample");
        r.put("version_code", 2745);
        r.put("version_name", "4.7.0");
        r.put("appstore", "google");
        r.put("branch", "HEAD");
        r.put("build_date", "20200804");
        r.put("build_repoid", "projects_example");
        r.put("host", "build-runner.example");
        r.put("projects_folder", "My Photo Projects");
        r.put("repoversion", "15b52b647d70677ee2b19fdcae158ff3b0b9e610");
        r.put("shortrepoversion", "15b52");
        return r;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public String getCEWEVersionName() {
        return GlobalConfig.getCEWE_VERSION_NAME();
    }

    @Override
    protected int getBlobStoreVersion() {
        return GlobalConfig.BLOB_STORE_VERSION;
    }

    @Override
    public void onCreate() {
        // Event box, SoContext, runtime context and the emoji text renderer are set up before
        // super.onCreate, so the superclass starts with them in place; the cast expects the
        // runtime context to be the Android one.
        applib_eventbox.init(this);
        SoContext.initialize(this);
        ((AndroidRuntimeContext) RuntimeContext.getInstance()).init(this);
        AndroidGraphics.getInstance().setTextRenderer(new EmojiCompatGlyphRenderer(this));
        super.onCreate();

        // After the superclass is created, the calendar assistant's console entries and the
        // design-test codes are registered, then MAIC is set up.
        UIS_AssistentStyleCAL.setupManagementConsole();

        // cheat codes for the design tests
        DesignTests.initCheatCodes();
        setupMaic();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public synchronized MaicService getMaicService() throws InterruptedException {
        return mMaicService.get();
    }

    @Override
    public boolean isMaicServiceSet() {
        return mMaicService.isSet();
    }

    @Override
    public void setMaicService(MaicService maicService) {
        this.mMaicService.set(maicService);
    }

    /**
     * Enables MAIC once CWMConfiguration is Running, whatever the stored flag says. The console
     * toggle flips the stored flag, applies it, and shows the resulting state read back from
     * isMaicEnabled.
     */
    public synchronized void setupMaic() {
        Services.runOnce(this,
                ServiceDSL.ifExport(CWMConfiguration.class, ServiceContainer.ServiceStatus.Running),
                () -> MaicService.setMaicEnabled(this, true)
        );

        ViewManagementConsole.sToggleMaicEvents = (controllerCEWE) -> {
            CWMConfiguration.CWCConfigPhotoworld config = controllerCEWE.getCEWE()
                    .getModule(CWMConfiguration.class)
                    .getPhotoworldConfiguration();
            config.setMAICEventsEnabled(!config.isMAICEventsEnabled());
            MaicService.setMaicEnabled(this, config.isMAICEventsEnabled());
            Toast.makeText(UIController.getInstance(this).getActivity(),
                    "MAIC events " + (MaicService.isMaicEnabled() ? "ON" : "OFF"),
                    Toast.LENGTH_SHORT)
                    .show();
        };
    }

    @Override
    public int getAppNameResource() {
        return R.string.app_name;
    }

    @Override
    public String getBuildAppstore() {
        return "google";
    }

    @Override
    public String getBuildFlavor() {
        return "photoworldExample";
    }

    @Override
    public String getBuildPackageName() {
        return "com.example.photo";
    }
}
