package de.brilaro.cewe.applib.core;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.xtci.XTCIException;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The application's module manager: when creating a module fails, it tells the startup fail
 * service (the UI) and, after a network failure that the user chose to retry, creates the
 * remaining modules again.
 */
public class CFWModuleManager extends CWModuleManager {

    /** XTCI error code: the trading partner's client is disabled. */
    private static final int XTCI_CLIENT_DISABLED = 1;

    /**
     * Shows the failures of the startup to the user.
     */
    public interface CWStartupFailService {
        /**
         * The service could not be reached; returns once the user chose to retry.
         */
        void onInternetFailed(Throwable exception);

        /**
         * A module failed in a way the application cannot start without.
         */
        void onCriticalError(Throwable error);

        /**
         * The trading partner's client is disabled.
         */
        void onClientDisabled(Throwable exception);
    }

    private volatile CWStartupFailService mStartupFailService;

    public CFWModuleManager(List<? extends CWModule> modules) {
        super(modules);
    }

    public void setStartupFailService(CWStartupFailService startupFailService) {
        mStartupFailService = startupFailService;
    }

    /**
     * Creates the modules. Without a startup fail service a failure is thrown; with one, a network
     * failure waits for the user's retry and creates the remaining modules again, and any other
     * failure is reported to it and thrown.
     */
    @Override
    public void createModules() throws Exception {
        while (true) {
            try {
                super.createModules();
                return;
            } catch (Exception e) {
                LoggerFactory.getLogger(CFWModuleManager.class).error("module creation failed", e);
                final CWStartupFailService failService = mStartupFailService;
                if (failService == null) {
                    throw e;
                }
                if (XTCIException.isException(e, XTCI_CLIENT_DISABLED)) {
                    failService.onClientDisabled(e);
                    throw e;
                }
                if (!XTCIException.isNetworkException(e)) {
                    failService.onCriticalError(e);
                    throw e;
                }
                failService.onInternetFailed(e);
            }
        }
    }
}
