package de.brilaro.cewe.applib.core.modules;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

/**
 * Knows the caches of the app's modules: each module registers how its cache is cleared, and
 * {@link #clearAll()} clears them all, e.g. when the device's language changed.
 */
public class ServiceCacheObserver {

    private final List<Runnable> mClearers = new CopyOnWriteArrayList<>();

    /**
     * Registers how a cache is cleared.
     */
    public void register(Runnable clearer) {
        mClearers.add(clearer);
    }

    public void unregister(Runnable clearer) {
        mClearers.remove(clearer);
    }

    /**
     * Clears every registered cache; a cache that fails to clear is logged and the others are
     * cleared all the same.
     */
    public void clearAll() {
        for (Runnable clearer : mClearers) {
            try {
                clearer.run();
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(ServiceCacheObserver.class).error("clearing a cache failed", e);
            }
        }
    }
}
