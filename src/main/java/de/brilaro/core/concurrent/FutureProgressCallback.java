package de.brilaro.core.concurrent;

/**
 * A {@link FutureCallback} that is also told the progress of the task.
 */
public interface FutureProgressCallback<P, V> extends FutureCallback<V> {
    void onProgressUpdate(P progress);
}
