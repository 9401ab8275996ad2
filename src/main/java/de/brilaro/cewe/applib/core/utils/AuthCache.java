package de.brilaro.cewe.applib.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import de.brilaro.android.sourcemanager.AuthCacheProvider;

/**
 * The app's cache of the credentials that photo sources log in with, kept in the app's private
 * preferences so that a login survives a restart.
 */
public final class AuthCache {

    private static final String PREFERENCES = "auth_cache";

    private AuthCache() {
    }

    /**
     * @return the app's credential cache
     */
    public static AuthCacheProvider.AuthCache createAuthCache(Application application) {
        final SharedPreferences prefs = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return new AuthCacheProvider.AuthCache() {
            @Override
            public String get(String key) {
                return prefs.getString(key, null);
            }

            @Override
            public void put(String key, String credential) {
                prefs.edit().putString(key, credential).apply();
            }

            @Override
            public void remove(String key) {
                prefs.edit().remove(key).apply();
            }
        };
    }
}
