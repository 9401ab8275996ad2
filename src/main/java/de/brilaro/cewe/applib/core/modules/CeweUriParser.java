package de.brilaro.cewe.applib.core.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import std.Procedure;

/**
 * Follows the URIs the app is opened with: the URI of the intent that started the activity, and
 * those of later intents. An app names the URIs it handles and the screen each one leads to; the
 * registered callbacks are told of each handled URI that comes in.
 */
public abstract class CeweUriParser {

    private final List<Procedure<Uri>> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile Uri mUri;

    protected <A extends Activity> CeweUriParser(ServiceActivityEvents<A> events) {
        final Intent start = events.getActivity().getIntent();
        mUri = start != null ? start.getData() : null;
        events.register(new ServiceActivityEvents.AbsActivityEventCallback<A>() {
            @Override
            public void onActivityNewIntent(A activity, Intent intent) {
                onUri(intent != null ? intent.getData() : null);
            }
        });
    }

    /**
     * @return whether the app handles the URI
     */
    protected abstract boolean canHandle(Uri uri);

    /**
     * Goes to the screen that the latest URI leads to.
     */
    public abstract void switchUIStateFromIntentUri(UIStates.UIDirection direction, UIController<?> controller);

    /** @return the latest URI the app was opened with, or null */
    public Uri getUri() {
        return mUri;
    }

    /**
     * @return whether the app was opened with a URI that decides its first screen
     */
    public boolean hasCustomFirstUIS() {
        final Uri uri = mUri;
        return uri != null && canHandle(uri);
    }

    /**
     * Tells the callback of each handled URI that comes in from now on.
     */
    public void registerCallback(Procedure<Uri> callback) {
        mCallbacks.add(callback);
    }

    private void onUri(Uri uri) {
        if (uri == null || !canHandle(uri)) {
            return;
        }
        mUri = uri;
        for (Procedure<Uri> callback : mCallbacks) {
            callback.apply(uri);
        }
    }
}
