package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import de.brilaro.core.log.Log;

/**
 * Shows the user what a future does: a manager prepares a future, the builder it returns sets how
 * (message, delay of the progress indicator, whether the user may cancel, how failures are
 * intercepted), and {@link FutureEnvironmentBuilder#attach()} starts watching the future and
 * tells the manager's {@link FutureManagerCallback} of each step.
 */
public interface FutureManager {

    <V> FutureEnvironmentBuilder<V> prepare(Future<V> future);

    /**
     * Closes every progress indicator this manager shows.
     */
    void dismiss();

    /**
     * Decides about a failed future before the manager shows its error: returning true means the
     * failure is handled.
     */
    interface FailedFutureInterceptor {
        boolean intercept(ListenableFuture<?> future, Throwable e);
    }

    /**
     * Turns a failure into an action for the main thread that replaces the manager's error
     * handling; returning null leaves the failure to the manager.
     */
    interface ThrowableInterceptor {
        UiAction<?> intercept(Throwable e);
    }

    /**
     * The manager's side: told when the future is attached, progresses, succeeds, fails, is
     * cancelled or its failure was intercepted.
     */
    interface FutureManagerCallback<V> {
        void onAttached(FutureEnvironmentBuilder<V> builder);

        void onProgress(Object progress);

        void onSuccess(V result);

        void onFailure(Throwable t);

        void onCancelled(V result);

        void onErrorIntercepted(Throwable t);
    }

    abstract class FutureEnvironmentBuilder<V> {
        private final Future<V> mFuture;
        private final FutureManagerCallback<V> mCallback;
        private final Throwable mPreparedAt;
        private boolean mCancelable = true;
        private Object mMessageObject;
        private long mProgressDelay = 500;
        private boolean mHasProgress;
        private FailedFutureInterceptor mInterceptor;
        private ThrowableInterceptor mThrowableInterceptor;
        private Runnable mTryAgainTask;
        private Runnable mCancelTask;

        protected FutureEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> callback) {
            mFuture = future;
            mCallback = callback;
            mPreparedAt = new Throwable("future prepared here");
        }

        public Future<V> getFuture() {
            return mFuture;
        }

        public FutureEnvironmentBuilder<V> setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public boolean isCancelable() {
            return mCancelable;
        }

        /**
         * The message shown while the future runs: a string resource id (Integer) or a String.
         */
        public FutureEnvironmentBuilder<V> setMessageObject(Object message) {
            mMessageObject = message;
            return this;
        }

        public Object getMessageObject() {
            return mMessageObject;
        }

        /**
         * Milliseconds before the progress indicator shows; 0 shows it at once.
         */
        public FutureEnvironmentBuilder<V> setProgressDelay(long delayMillis) {
            mProgressDelay = delayMillis;
            return this;
        }

        public long getProgressDelay() {
            return mProgressDelay;
        }

        /**
         * Whether the future reports a progress, so a determinate indicator can be shown.
         */
        public FutureEnvironmentBuilder<V> setHasProgress(boolean hasProgress) {
            mHasProgress = hasProgress;
            return this;
        }

        public boolean hasProgress() {
            return mHasProgress || mFuture instanceof ListenableProgressFuture;
        }

        public FutureEnvironmentBuilder<V> setThrowableInterceptor(FailedFutureInterceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public FutureEnvironmentBuilder<V> setThrowableInterceptor(ThrowableInterceptor interceptor) {
            mThrowableInterceptor = interceptor;
            return this;
        }

        public FutureEnvironmentBuilder<V> setFutureFailedTryAgainTask(Runnable task) {
            mTryAgainTask = task;
            return this;
        }

        public Runnable getFutureFailedTryAgainTask() {
            return mTryAgainTask;
        }

        public FutureEnvironmentBuilder<V> setFutureFailedCancelTask(Runnable task) {
            mCancelTask = task;
            return this;
        }

        public Runnable getFutureFailedCancelTask() {
            return mCancelTask;
        }

        /**
         * Logs where this future was prepared, to trace a failure back to its caller.
         */
        public void backtrace() {
            Log.d(FutureEnvironmentBuilder.class, "backtrace of the future", mPreparedAt);
        }

        /**
         * Tells the manager that the future is attached, then watches it; returns the future as a
         * listenable one (a plain future is waited for on a thread of its own).
         */
        public ListenableFuture<V> attach() {
            final ListenableFuture<V> listenable;
            if (mFuture instanceof ListenableFuture) {
                listenable = (ListenableFuture<V>) mFuture;
            } else {
                final SettableFuture<V> settable = SettableFuture.create();
                Forked.fork(() -> {
                    try {
                        settable.set(Callbacks.getDone(mFuture));
                    } catch (CancellationException e) {
                        settable.cancel(false);
                    } catch (Throwable t) {
                        settable.setException(t);
                    }
                });
                listenable = settable;
            }
            mCallback.onAttached(this);
            if (listenable instanceof ListenableProgressFuture) {
                @SuppressWarnings("unchecked")
                ListenableProgressFuture<Object, V> pf = (ListenableProgressFuture<Object, V>) listenable;
                pf.addCallbackProgress(new FutureProgressCallback<Object, V>() {
                    @Override
                    public void onProgressUpdate(Object progress) {
                        mCallback.onProgress(progress);
                    }

                    @Override
                    public void onSuccess(V result) {
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }
            listenable.addCallback(new FutureCallback<V>() {
                @Override
                public void onSuccess(V result) {
                    mCallback.onSuccess(result);
                }

                @Override
                public void onFailure(Throwable t) {
                    if (t instanceof CancellationException) {
                        mCallback.onCancelled(null);
                        return;
                    }
                    if (mInterceptor != null && mInterceptor.intercept(listenable, new ExecutionException(t))) {
                        mCallback.onErrorIntercepted(t);
                        return;
                    }
                    if (mThrowableInterceptor != null) {
                        final UiAction<?> action = mThrowableInterceptor.intercept(t);
                        if (action != null) {
                            mCallback.onErrorIntercepted(t);
                            HandlerFactory.getInstance().getDefaultHandler().post(action::run);
                            return;
                        }
                    }
                    mCallback.onFailure(t);
                }
            });
            return listenable;
        }
    }
}
