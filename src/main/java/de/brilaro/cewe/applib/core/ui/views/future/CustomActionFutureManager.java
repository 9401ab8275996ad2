/*
 * Runs futures through a builder whose callback brackets each future's life with an optional
 * CustomAction: onBegin when the callback is attached, and onEnd on success, cancellation, an
 * intercepted error or a failure. On failure it also prints the stack trace and shows an exception
 * dialog. That dialog is given the attached builder's try-again and cancel tasks. With the
 * one-argument constructor the action is null, so only the failure dialog has any effect.
 */
package de.brilaro.cewe.applib.core.ui.views.future;

import android.content.Context;

import de.brilaro.core.concurrent.FutureManager;

import java.util.concurrent.Future;

public class CustomActionFutureManager implements FutureManager
{
    private final CustomAction mAction;
    private final Context mContext;

    public CustomActionFutureManager(Context context)
    {
        this(context, null);
    }

    public CustomActionFutureManager(Context context, CustomAction action)
    {
        this.mAction = action;
        mContext = context;
    }

    @Override
    public void dismiss()
    {

    }

    @Override
    public <V> FutureEnvironmentBuilder<V> prepare(Future<V> future)
    {
        // Each call creates a fresh anonymous callback, so the builder reference it stores belongs
        // to that one future.
        return new MyEnvironmentBuilder<>(future, new FutureManagerCallback<V>()
        {
            // Set only in onAttached, so onAttached must run before onFailure, which reads the
            // retry and cancel tasks from it.
            private FutureEnvironmentBuilder<V> mBuilder;

            @Override
            public void onProgress(Object progress)
            {

            }

            // onEnd runs before the dialog is shown, so the action is already finished while the
            // user decides whether to retry.
            @Override
            public void onFailure(Throwable t)
            {
                if (mAction != null)
                {
                    mAction.onEnd();
                }
                t.printStackTrace();
                DefaultFutureManager.showExceptionDialog(mContext, t,
                        mBuilder.getFutureFailedTryAgainTask(), mBuilder.getFutureFailedCancelTask(), null);
            }

            // Unlike onFailure, this path ends the action without logging or showing any dialog.
            @Override
            public void onErrorIntercepted(Throwable t)
            {
                if (mAction != null)
                {
                    mAction.onEnd();
                }
            }

            @Override
            public void onSuccess(V result)
            {
                if (mAction != null)
                {
                    mAction.onEnd();
                }
            }

            @Override
            public void onCancelled(V result)
            {
                if (mAction != null)
                {
                    mAction.onEnd();
                }
            }

            @Override
            public void onAttached(FutureEnvironmentBuilder<V> futureEnvironmentBuilder)
            {
                mBuilder = futureEnvironmentBuilder;
                if (mAction != null)
                {
                    mAction.onBegin();
                }
            }
        });
    }

    private class MyEnvironmentBuilder<V> extends FutureManager.FutureEnvironmentBuilder<V>
    {

        protected MyEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> futureManagerCallback)
        {
            super(future, futureManagerCallback);
        }
    }

    public interface CustomAction
    {
        void onBegin();
        void onEnd();
    }
}
