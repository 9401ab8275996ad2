package de.brilaro.core.concurrent;

/**
 * A listenable future of a task that reports progress of type P.
 */
public interface ListenableProgressFuture<P, V> extends ListenableFuture<V> {
    void addCallbackProgress(FutureProgressCallback<P, V> callback);
}
