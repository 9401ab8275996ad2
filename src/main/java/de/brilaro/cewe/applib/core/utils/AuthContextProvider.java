package de.brilaro.cewe.applib.core.utils;

import android.app.Application;
import android.content.Context;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.ContextProvider;

/**
 * Gives photo sources what they need to log in outside a screen controller: the given context
 * (an activity, when dialogs are to be shown) and the app's credential cache.
 */
public class AuthContextProvider implements ContextProvider {

    private final Context mContext;

    public AuthContextProvider(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public AuthCacheProvider.AuthCache getAuthCache() {
        return de.brilaro.cewe.applib.core.utils.AuthCache.createAuthCache((Application) mContext.getApplicationContext());
    }
}
