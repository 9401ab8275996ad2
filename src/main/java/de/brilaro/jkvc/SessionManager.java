package de.brilaro.jkvc;

import java.util.LinkedHashMap;
import java.util.Map;

import de.brilaro.core.log.Log;

/**
 * The registry of key-value cache sessions by alias: a filter that caches its results names the
 * alias of its session, and the app flushes all sessions to storage when it goes to the
 * background.
 */
public final class SessionManager {

    /**
     * A cache session that keeps its entries in memory until flushed.
     */
    public interface SessionProvider {
        void flush() throws Exception;
    }

    private static final Map<String, SessionProvider> sProviders = new LinkedHashMap<>();

    private SessionManager() {
    }

    public static synchronized void registerSessionProvider(String alias, SessionProvider provider) {
        sProviders.put(alias, provider);
    }

    public static synchronized boolean hasSessionProvider(String alias) {
        return sProviders.containsKey(alias);
    }

    /**
     * Flushes every session; a failing one is logged and the others are still flushed.
     */
    public static void flushAll() {
        Map<String, SessionProvider> providers;
        synchronized (SessionManager.class) {
            providers = new LinkedHashMap<>(sProviders);
        }
        for (Map.Entry<String, SessionProvider> e : providers.entrySet()) {
            try {
                e.getValue().flush();
            } catch (Exception ex) {
                Log.e(SessionManager.class, "flush of session " + e.getKey() + " failed", ex);
            }
        }
    }
}
