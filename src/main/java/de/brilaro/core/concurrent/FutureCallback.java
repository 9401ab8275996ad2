package de.brilaro.core.concurrent;

/**
 * Told the outcome of a {@link ListenableFuture}, on the thread that completes it.
 */
public interface FutureCallback<V> {
    void onSuccess(V result);

    /**
     * The future failed (t is the failure itself, not an ExecutionException) or was cancelled (t
     * is a CancellationException).
     */
    void onFailure(Throwable t);
}
