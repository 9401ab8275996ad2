package de.brilaro.cewe.xtci;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.core.app.ModuleDependency;

/**
 * Module of the order service: on creation it reads the service settings from the configuration
 * module and makes the client of the configured trading partner; destroying or resetting it ends
 * the client's session.
 */
public class CWMXTCIService extends CWModule {

    public static final String ID = CWMXTCIService.class.getName();

    private final ReloadableResourceCache mReloadableResourceCache;
    private CWCXTCIService mConfigurationAbstraction;
    private XTCIImpl mXTCI;

    /**
     * @param cache keeps the service's answers across starts
     */
    public CWMXTCIService(ReloadableResourceCache cache, ModuleDependency... dependencies) {
        super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMConfiguration.ID)));
        mReloadableResourceCache = cache;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        CWMConfiguration configuration = manager.getModule(CWMConfiguration.class);
        mConfigurationAbstraction = new CWCXTCIService(configuration.getConfiguration());
        mXTCI = new XTCIImpl(mConfigurationAbstraction.getXTCIServerData(), mConfigurationAbstraction.getXTCIClientData(),
                mReloadableResourceCache);
        String pushToken = getInitialPushToken();
        if (pushToken != null) {
            mXTCI.setPushToken(pushToken);
        }
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        XTCIImpl xtci = mXTCI;
        mXTCI = null;
        if (xtci != null && xtci.isConnected()) {
            // the session ends in the background, so destroying never waits for the network
            new Thread(() -> {
                try {
                    xtci.disconnect(null, null, null);
                } catch (CodeException e) {
                    // the service drops the session itself after its timeout
                }
            }, "xtci-disconnect").start();
        }
    }

    /**
     * The client of the configured trading partner; null before creation.
     */
    public XTCIService getXTCI() {
        return mXTCI;
    }

    public ReloadableResourceCache getReloadableResourceCache() {
        return mReloadableResourceCache;
    }

    /**
     * The service settings of the configuration.
     */
    public CWCXTCIService getConfigurationAbstraction() {
        return mConfigurationAbstraction;
    }

    /**
     * The device's push token that new sessions register with the service, null when none is
     * known yet; the application supplies it.
     */
    public String getInitialPushToken() {
        return null;
    }
}
