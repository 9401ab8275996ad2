package de.brilaro.core.concurrent;

import java.util.concurrent.Callable;

import de.brilaro.core.lang.ProgressCallback;

/**
 * A task that reports its progress through {@link #notifyProgress(Object)}; run in a
 * {@link ListenableFutureTask}, the progress goes to the task's progress callbacks.
 */
public abstract class ProgressCallable<P, V> implements Callable<V>, ProgressCallback<P> {
    private volatile ProgressCallback<P> mTarget;

    void setTarget(ProgressCallback<P> target) {
        mTarget = target;
    }

    @Override
    public void notifyProgress(P progress) {
        ProgressCallback<P> t = mTarget;
        if (t != null) {
            t.notifyProgress(progress);
        }
    }
}
