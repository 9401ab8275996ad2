/*
 * Stand-in for com.google.firebase:firebase-config (not served here): a plain stand-in of the
 * remote configuration. There is no configuration server here, so a fetch finds nothing new and
 * the app keeps its defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    /**
     * @return a finished task telling whether fetched values were activated: never, as nothing
     *         can be fetched
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }
}
