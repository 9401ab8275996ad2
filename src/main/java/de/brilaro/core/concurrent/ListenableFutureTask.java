/*
 * Wraps a callable or runnable in a FutureTask whose outcome goes to a Callbacks helper built on
 * this task. When the callable is a ProgressCallable, its progress reports are also fanned out to
 * the registered progress callbacks. Progress flows from the callable through the target set in
 * the constructor to dispatchProgress, while the outcome flows through done().
 */
package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import de.brilaro.core.log.Log;

/**
 * A FutureTask that tells callbacks its outcome, and, when it runs a {@link ProgressCallable},
 * the task's progress.
 */
public class ListenableFutureTask<P, V> extends FutureTask<V> implements ListenableProgressFuture<P, V> {
    private final Callbacks<V> mCallbacks = new Callbacks<>(this);
    private final List<FutureProgressCallback<P, V>> mProgressCallbacks = new ArrayList<>();

    public ListenableFutureTask(Callable<V> callable) {
        super(callable);
        if (callable instanceof ProgressCallable) {
            @SuppressWarnings("unchecked")
            ProgressCallable<P, V> pc = (ProgressCallable<P, V>) callable;
            // The method reference sends each progress report of the callable to this task's
            // progress callbacks, on whatever thread the callable reports from.
            pc.setTarget(this::dispatchProgress);
        }
    }

    public ListenableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
    }

    private void dispatchProgress(P progress) {
        List<FutureProgressCallback<P, V>> list;
        synchronized (mProgressCallbacks) {
            // The list is copied under the lock and the callbacks then run unlocked, so a callback
            // that adds another one neither blocks nor disturbs the iteration.
            list = new ArrayList<>(mProgressCallbacks);
        }
        for (FutureProgressCallback<P, V> c : list) {
            try {
                c.onProgressUpdate(progress);
            } catch (Throwable t) {
                Log.e(getClass(), t);
            }
        }
    }

    @Override
    protected void done() {
        // FutureTask calls done() once the task succeeds, fails or is cancelled, so this is the
        // single point where outcome callbacks are triggered.
        mCallbacks.complete();
    }

    @Override
    public void addCallback(FutureCallback<? super V> callback) {
        mCallbacks.add(callback);
    }

    /**
     * Adds the callback for the progress and for the outcome.
     */
    @Override
    public void addCallbackProgress(FutureProgressCallback<P, V> callback) {
        synchronized (mProgressCallbacks) {
            mProgressCallbacks.add(callback);
        }
        mCallbacks.add(callback);
    }
}
