/*
 * Stand-in for com.google.firebase:firebase-perf's Trace (served only at versions that don't
 * resolve here): measures the time between start and stop and writes it to the log.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String mName;
    private long mStartMillis = -1;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStartMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Logs the time since start; a trace that was never started logs nothing.
     */
    public void stop() {
        if (mStartMillis < 0) {
            return;
        }
        Log.i(TAG, "trace " + mName + ": " + (SystemClock.elapsedRealtime() - mStartMillis) + " ms");
        mStartMillis = -1;
    }
}
