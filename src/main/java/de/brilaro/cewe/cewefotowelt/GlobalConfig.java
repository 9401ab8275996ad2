package de.brilaro.cewe.cewefotowelt;

import de.brilaro.cewe.applib.core.modules.CWMAnalytics;

/**
 * Build settings of the app: the values the application hands to the app library.
 */
public final class GlobalConfig {

    /**
     * The build type; a release build reports to the analytics service.
     */
    public static final String BUILD = CWMAnalytics.BUILD_RELEASE;

    /**
     * The version name the app shows and sends to the services.
     */
    private static final String CEWE_VERSION_NAME = "4.7.0";

    /**
     * The version of the blob store format the app writes.
     */
    public static final int BLOB_STORE_VERSION = 1;

    private GlobalConfig() {
    }

    public static String getCEWE_VERSION_NAME() {
        return CEWE_VERSION_NAME;
    }
}
