package de.brilaro.cewe.applib.core.ui.views.future;

import de.brilaro.core.concurrent.FutureManager;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FutureManager for futures whose screen shows their progress and outcome itself: it shows no
 * progress dialog and no error dialog; a failure nobody intercepted is only logged.
 */
public class SilentFutureManager implements FutureManager
{
    private final Logger mLogger = LoggerFactory.getLogger(SilentFutureManager.class);

    @Override
    public void dismiss()
    {
        // shows nothing, so there is nothing to close
    }

    @Override
    public <V> FutureEnvironmentBuilder<V> prepare(Future<V> future)
    {
        return new SilentEnvironmentBuilder<>(future, new FutureManagerCallback<V>()
        {
            @Override
            public void onAttached(FutureEnvironmentBuilder<V> builder)
            {
            }

            @Override
            public void onProgress(Object progress)
            {
            }

            @Override
            public void onSuccess(V result)
            {
            }

            @Override
            public void onFailure(Throwable t)
            {
                mLogger.warn("future failed", t);
            }

            @Override
            public void onCancelled(V result)
            {
            }

            @Override
            public void onErrorIntercepted(Throwable t)
            {
            }
        });
    }

    private static class SilentEnvironmentBuilder<V> extends FutureEnvironmentBuilder<V>
    {
        SilentEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> callback)
        {
            super(future, callback);
        }
    }
}
