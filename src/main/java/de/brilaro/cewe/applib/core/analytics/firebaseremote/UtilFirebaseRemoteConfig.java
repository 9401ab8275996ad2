package de.brilaro.cewe.applib.core.analytics.firebaseremote;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.slf4j.LoggerFactory;

/**
 * Keeps the app's remote configuration up to date.
 */
public final class UtilFirebaseRemoteConfig {

    private UtilFirebaseRemoteConfig() {
    }

    /**
     * Fetches the remote configuration and activates what is new; the outcome is only logged.
     */
    public static void fetchRemoteConfig(Context context) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                LoggerFactory.getLogger(UtilFirebaseRemoteConfig.class).info("remote config fetched, new values: {}", task.getResult());
            } else {
                LoggerFactory.getLogger(UtilFirebaseRemoteConfig.class).warn("remote config not fetched", task.getException());
            }
        });
    }
}
