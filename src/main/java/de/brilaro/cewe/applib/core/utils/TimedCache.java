package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.brilaro.cewe.applib.core.ui.UIController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Caches fetched strings for a time. A value is reused while it is younger than its token's
 * maximum age and was fetched under the same validation code; paths starting with "persistent:"
 * are kept across starts of the app, others only in memory.
 */
public final class TimedCache {

    private static final String PERSISTENT = "persistent:";
    private static final String PREFERENCES = "timed_cache";

    private static final Map<String, Entry> sMemory = new HashMap<>();

    private TimedCache() {
    }

    /**
     * Names a cached value: its path, the code it is valid for (a new code fetches again) and its
     * maximum age in milliseconds.
     */
    public static class Token {
        final String mPath;
        final String mValidationCode;
        final long mMaxAgeMillis;

        public Token(String path, String validationCode, long maxAgeMillis) {
            mPath = path;
            mValidationCode = validationCode;
            mMaxAgeMillis = maxAgeMillis;
        }
    }

    private static final class Entry {
        final String mValue;
        final String mValidationCode;
        final long mTime;

        Entry(String value, String validationCode, long time) {
            mValue = value;
            mValidationCode = validationCode;
            mTime = time;
        }
    }

    /**
     * @return the cached value of the token if it is still valid, else the fetched one (a null
     *         value is returned but not cached)
     * @throws ExecutionException when fetching fails
     */
    public static String loadOrFetch(UIController<?> ui, Token token, Callable<String> fetch)
            throws ExecutionException, InterruptedException {
        final long now = System.currentTimeMillis();
        final Entry cached = load(ui.getContext(), token);
        if (cached != null && token.mValidationCode.equals(cached.mValidationCode)
                && now - cached.mTime >= 0 && now - cached.mTime < token.mMaxAgeMillis) {
            return cached.mValue;
        }
        final String value;
        try {
            value = fetch.call();
        } catch (ExecutionException | InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
        if (value != null) {
            store(ui.getContext(), token, new Entry(value, token.mValidationCode, now));
        }
        return value;
    }

    private static Entry load(Context context, Token token) {
        if (!token.mPath.startsWith(PERSISTENT)) {
            synchronized (sMemory) {
                return sMemory.get(token.mPath);
            }
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final String value = prefs.getString(token.mPath + "/value", null);
        if (value == null) {
            return null;
        }
        return new Entry(value, prefs.getString(token.mPath + "/code", null), prefs.getLong(token.mPath + "/time", 0));
    }

    private static void store(Context context, Token token, Entry entry) {
        if (!token.mPath.startsWith(PERSISTENT)) {
            synchronized (sMemory) {
                sMemory.put(token.mPath, entry);
            }
            return;
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(token.mPath + "/value", entry.mValue)
                .putString(token.mPath + "/code", entry.mValidationCode)
                .putLong(token.mPath + "/time", entry.mTime)
                .apply();
    }
}
