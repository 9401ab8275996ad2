package de.brilaro.cewe.applib.core.ui.task.locfinder;

import de.brilaro.cewe.xtci.CWCXTCIService;

/**
 * What a location finder searches: the stores of the configured order service client, or only
 * those that print on site.
 */
public class LocationQuery {

    private final CWCXTCIService mConfiguration;
    private final boolean mPrintersOnly;

    private LocationQuery(CWCXTCIService configuration, boolean printersOnly) {
        mConfiguration = configuration;
        mPrintersOnly = printersOnly;
    }

    /**
     * All stores where orders can be picked up.
     */
    public static LocationQuery queryStores(CWCXTCIService configuration) {
        return new LocationQuery(configuration, false);
    }

    /**
     * The stores that print photos on site.
     */
    public static LocationQuery queryPrinters(CWCXTCIService configuration) {
        return new LocationQuery(configuration, true);
    }

    public CWCXTCIService getConfiguration() {
        return mConfiguration;
    }

    public boolean isPrintersOnly() {
        return mPrintersOnly;
    }
}
