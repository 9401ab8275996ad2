package de.brilaro.cewe.applib.core;

/**
 * Build settings of the app library.
 */
public final class GlobalConfig {

    /**
     * Whether postcard addresses are taken without asking the order service to check them; the
     * check is on in every build.
     */
    public static final boolean DISABLE_POSTCARD_ONLINE_ADDRESS_CHECK = false;

    private GlobalConfig() {
    }
}
