package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;

import de.brilaro.core.log.Log;

/**
 * A {@link FutureCallback} whose methods run on the main thread: onCompleted with the result,
 * onCancelled when the future was cancelled, onFailed with any other failure (logged unless
 * overridden); after any of them onFinished, for what is to happen whatever the outcome.
 */
public abstract class PostFutureCallback<V> implements FutureCallback<V> {

    /**
     * The result, when the future succeeded; callers that only care for the end override
     * {@link #onFinished()} instead.
     */
    protected void onCompleted(V result) {
    }

    protected void onFailed(Throwable t) {
        Log.e(getClass(), t);
    }

    protected void onCancelled(V result) {
        Log.d(getClass(), "future cancelled");
    }

    /**
     * Runs on the main thread after onCompleted, onFailed or onCancelled.
     */
    public void onFinished() {
    }

    @Override
    public final void onSuccess(final V result) {
        HandlerFactory.getInstance().getDefaultHandler().post(() -> {
            try {
                onCompleted(result);
            } finally {
                onFinished();
            }
        });
    }

    @Override
    public final void onFailure(final Throwable t) {
        if (t instanceof CancellationException) {
            HandlerFactory.getInstance().getDefaultHandler().post(() -> {
                try {
                    onCancelled(null);
                } finally {
                    onFinished();
                }
            });
        } else {
            HandlerFactory.getInstance().getDefaultHandler().post(() -> {
                try {
                    onFailed(t);
                } finally {
                    onFinished();
                }
            });
        }
    }
}
