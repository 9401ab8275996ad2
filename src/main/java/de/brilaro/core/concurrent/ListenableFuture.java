package de.brilaro.core.concurrent;

import java.util.concurrent.Future;

/**
 * A future that tells callbacks its outcome. A callback added after completion is called at once.
 */
public interface ListenableFuture<V> extends Future<V> {
    void addCallback(FutureCallback<? super V> callback);
}
