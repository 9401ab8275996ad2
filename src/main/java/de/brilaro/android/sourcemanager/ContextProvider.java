package de.brilaro.android.sourcemanager;

import android.content.Context;

/**
 * Gives what a source needs to show a login or an error to the user: a context (of an activity,
 * when dialogs are to be shown) and the cache of credentials.
 */
public interface ContextProvider extends AuthCacheProvider {

    Context getContext();
}
