package std.concurrent;

import java.util.ArrayList;
import java.util.List;

import std.Callable;
import std.Err;
import std.None;
import std.RefObject;
import std.Result;

/**
 * Task whose function gets a TaskContext through which it can publish intermediate progress
 * values.
 */
@SuppressWarnings("unchecked")
public class TaskWithProgress<V, P> extends Task<V> {

    public static interface ProgressFunction<R, P> {
        R apply(TaskContext<P> context);
    }

    public static interface ProgressConsumer<P> {
        void onProgress(Interruptible task, P prog);
    }

    private static class ProgressListener<P> {

        public ProgressListener(Executor executor, ProgressConsumer<P> consumer) {
            this.executor = executor;
            this.consumer = consumer;
        }

        final Executor executor;
        final ProgressConsumer<P> consumer;
    }

    public static final class SettableTaskWithProgress<Value, Progress> extends TaskWithProgress<Value, Progress> {

        SettableTaskWithProgress() {
            // No synchronous callback; progress reaches only listeners added through withProgress.
            super(() -> null, null);
        }
        
        public static <V, P> SettableTaskWithProgress<V, P> create() {
        	return new SettableTaskWithProgress<V, P>();
        }
        
        public void set(Result<Value, AsyncErr> res) {
        	mFuture.set(res);
        }

    }

    /*package*/ TaskWithProgress(final Callable<Result<V, ? extends Err<?>>> func,
                             ProgressConsumer<P> synchronousCallback)
    {
        super(func);
        mSynchronousCallback = synchronousCallback;
        mContext = new TaskContext<P>() {

            @Override
            public void publishProgress(P progress) {
                // The synchronous callback runs on the publishing thread itself, before any
                // listener is notified.
                final ProgressConsumer<P> synchronousCallback = mSynchronousCallback;
                if (synchronousCallback != null) {
                    synchronousCallback.onProgress(TaskWithProgress.this, progress);
                }
                final List<ProgressListener> listeners;
                // The list is copied under the lock, so listeners can be added while progress is
                // being delivered and no submit happens while the lock is held.
                synchronized (mListener) {
                    listeners = new ArrayList<>(mListener);
                }
                for (final ProgressListener l : listeners) {
                    // Each listener is notified on its own executor; the submit result is not
                    // checked.
                    l.executor.submit(() -> {
                        l.consumer.onProgress(TaskWithProgress.this, progress);
                    });
                }
            }

            @Override
            public boolean isInterrupted() {
                // True once interrupt() has cancelled the future; functions can poll this to stop
                // early.
                return getFuture().isCancelled();
            }
        };
    }

    /**
     * Run a callable asynchronously and with the abilty to publish a progress
     * from within the task.
     *
     * @param executor The executor the task is submitted to.
     * @param progType Type of the intermediate progress result
     * @param func The function to run.
     * @param <NewRes> The changed type of the result this class returns when the
     * callable is ready.
     * @param <T> The type of the intermediate progress result.
     * @return A task with progress that can be used to get notified for the
     * progress and the result.
     */
    public static <NewRes, T> TaskWithProgress<NewRes, T> create(Executor executor,
                                                                 Class<T> progType,
                                                                 ProgressFunction<? extends Result<? extends NewRes, ?>, T> func)
    {
        return create(executor, progType, func, null);
    }

    /**
     * Run a callable asynchronously and with the abilty to publish a progress
     * from within the task.
     *
     * @param executor The executor the task is submitted to.
     * @param progType Type of the intermediate progress result.
     * @param func The function to run.
     * @param <NewRes> The changed type of the result this class returns when the
     * callable is ready.
     * @param <T> The type of the intermediate progress result.
     * @param synchronousCallback Assign an event handler that will be called
     * whenever the task publishes progress. Can be used to assign the progress
     * directly after creation of the task.
     * @return A task with progress that can be used to get notified for the
     * progress and the result.
     */
    public static <NewRes, T> TaskWithProgress<NewRes, T> create(Executor executor,
                                                                 Class<T> progType,
                                                                 ProgressFunction<? extends Result<? extends NewRes, ?>, T> func,
                                                                 ProgressConsumer<T> synchronousCallback)
    {
        // The callable needs the task's own context, but the task does not exist yet when the
        // lambda is written. The reference is filled before submission, so instance.get() inside
        // the callable returns the task.
        final RefObject<TaskWithProgress<NewRes, T>> instance = new RefObject<>();
        instance.set(new TaskWithProgress<NewRes, T>(
                (Callable) () -> func.apply(instance.get().getContext()),
                synchronousCallback
            ));
        final Result<None, AsyncErr> submitRes = executor.submit(instance.get().getFuture());
        if (submitRes.hasErr()) {
            instance.get().getFuture().setException(submitRes.getErr().asException());
        }
        return instance.get();
    }

    /**
     * Once the task is done, listeners and the synchronous callback are dropped, so progress
     * published afterwards reaches nobody.
     */
    @Override
    protected void futureIsDone() {
        super.futureIsDone();
        synchronized (mListener) {
            mListener.clear();
        }
        mSynchronousCallback = null;
    }

    TaskContext<P> getContext() {
        return mContext;
    }

    /**
     * The consumer receives only progress published after it is added.
     */
    public TaskWithProgress<V, P> withProgress(Executor executor, ProgressConsumer<P> consumer) {
        synchronized (mListener) {
            mListener.add(new ProgressListener<>(executor, consumer));
        }
        return this;
    }

    private final List<ProgressListener<P>> mListener = new ArrayList<>();
    private volatile ProgressConsumer<P> mSynchronousCallback;
    private final TaskContext<P> mContext;
}
