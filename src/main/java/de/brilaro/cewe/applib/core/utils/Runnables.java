package de.brilaro.cewe.applib.core.utils;

/**
 * Helpers for runnables.
 */
public final class Runnables {

    private Runnables() {
    }

    /**
     * Runs the runnable if there is one.
     */
    public static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
