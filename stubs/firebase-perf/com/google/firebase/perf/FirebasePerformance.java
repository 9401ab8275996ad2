/*
 * Stand-in for com.google.firebase:firebase-perf (served only at versions that don't resolve
 * here). Traces are timed on the device and written to the log; nothing is uploaded.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {

    private static final FirebasePerformance sInstance = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return sInstance;
    }

    /**
     * @return a new, not yet started trace of the given name
     */
    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
