/*
 * Runs each callback of a future once: add queues a callback until complete sets the done flag,
 * and after that add calls it at once on the caller's thread. complete copies and clears the queue
 * under the lock and then calls the callbacks outside it, so a callback can add more callbacks
 * without blocking on the lock. Each call reads the finished result through getDone, passes it to
 * onSuccess or the failure to onFailure, and logs anything the callback throws.
 */
package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import de.brilaro.core.log.Log;

/**
 * The callback list of a listenable future: callbacks added before completion are called once
 * when it completes, later ones at once.
 */
final class Callbacks<V> {
    private final Future<V> mFuture;
    private final List<FutureCallback<? super V>> mCallbacks = new ArrayList<>();
    private boolean mDone;

    Callbacks(Future<V> future) {
        mFuture = future;
    }

    void add(FutureCallback<? super V> callback) {
        synchronized (this) {
            if (!mDone) {
                mCallbacks.add(callback);
                return;
            }
        }
        call(callback);
    }

    void complete() {
        List<FutureCallback<? super V>> list;
        synchronized (this) {
            // A second complete returns here, so no queued callback runs twice.
            if (mDone) {
                return;
            }
            mDone = true;
            list = new ArrayList<>(mCallbacks);
            mCallbacks.clear();
        }
        for (FutureCallback<? super V> c : list) {
            call(c);
        }
    }

    private void call(FutureCallback<? super V> callback) {
        V value;
        try {
            value = getDone(mFuture);
        } catch (Throwable t) {
            // A failure or cancellation of the future reaches the callback here instead of
            // onSuccess.
            try {
                callback.onFailure(t);
            } catch (Throwable t2) {
                Log.e(Callbacks.class, t2);
            }
            return;
        }
        try {
            callback.onSuccess(value);
        } catch (Throwable t) {
            Log.e(Callbacks.class, t);
        }
    }

    /**
     * The result of a completed future; its failure unwrapped, a cancellation as
     * CancellationException.
     */
    static <V> V getDone(Future<V> future) throws Throwable {
        boolean interrupted = false;
        try {
            for (;;) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // The interrupt is swallowed and get is retried; the finally block sets the
                    // flag again so the caller's thread still sees it.
                    interrupted = true;
                } catch (ExecutionException e) {
                    // The task's own exception is thrown unwrapped; an ExecutionException without
                    // a cause is thrown itself.
                    throw e.getCause() != null ? e.getCause() : e;
                } catch (CancellationException e) {
                    throw e;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
