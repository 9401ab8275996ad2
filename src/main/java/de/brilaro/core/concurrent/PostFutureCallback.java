package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;

import de.brilaro.core.log.Log;

/**
 * A {@link FutureCallback} whose methods run on the main thread: onCompleted with the result,
 * onCancelled when the future was cancelled, onFailed with any other failure (logged unless
 * overridden).
 */
public abstract class PostFutureCallback<V> implements FutureCallback<V> {

    protected abstract void onCompleted(V result);

    protected void onFailed(Throwable t) {
        Log.e(getClass(), t);
    }

    protected void onCancelled(V result) {
        Log.d(getClass(), "future cancelled");
    }

    @Override
    public final void onSuccess(final V result) {
        HandlerFactory.getInstance().getDefaultHandler().post(() -> onCompleted(result));
    }

    @Override
    public final void onFailure(final Throwable t) {
        if (t instanceof CancellationException) {
            HandlerFactory.getInstance().getDefaultHandler().post(() -> onCancelled(null));
        } else {
            HandlerFactory.getInstance().getDefaultHandler().post(() -> onFailed(t));
        }
    }
}
