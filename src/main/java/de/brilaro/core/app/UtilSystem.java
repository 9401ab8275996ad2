package de.brilaro.core.app;

/**
 * Facts about the system the app runs on.
 */
public final class UtilSystem {

    private UtilSystem() {
    }

    /**
     * How many network requests should run at once: two per processor, at least 4 and at most 16.
     */
    public static int getMaxSimultaneousNetworkRequests() {
        return Math.max(4, Math.min(16, 2 * Runtime.getRuntime().availableProcessors()));
    }
}
