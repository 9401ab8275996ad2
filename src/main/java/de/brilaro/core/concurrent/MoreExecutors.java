/*
 * Adapts a plain executor service into a listening one. AbstractExecutorService builds each
 * submitted task through newTaskFor, which here yields a ListenableFutureTask, and passes it to
 * execute, which forwards to the wrapped executor. Shutdown and termination calls are forwarded
 * the same way.
 */
package de.brilaro.core.concurrent;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Executor helpers.
 */
public final class MoreExecutors {

    private MoreExecutors() {
    }

    /**
     * Runs the tasks of the given executor as {@link ListenableFutureTask}s; shutting the result
     * down shuts the given executor down.
     */
    public static ListeningExecutorService listeningDecorator(final ExecutorService delegate) {
        return new Decorator(delegate);
    }

    private static final class Decorator extends AbstractExecutorService implements ListeningExecutorService {
        private final ExecutorService mDelegate;

        Decorator(ExecutorService delegate) {
            mDelegate = delegate;
        }

        /**
         * AbstractExecutorService.submit builds its task through this method, so every future it
         * returns is a ListenableFutureTask. The progress type is Object because the executor
         * cannot know it.
         */
        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            return new ListenableFutureTask<Object, T>(callable);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            return new ListenableFutureTask<Object, T>(runnable, value);
        }

        /**
         * The casts hold only because both newTaskFor methods return ListenableFutureTask; a
         * newTaskFor returning another future type would make them throw ClassCastException.
         */
        @Override
        public <T> ListenableFuture<T> submit(Callable<T> task) {
            return (ListenableFuture<T>) super.submit(task);
        }

        @Override
        public ListenableFuture<?> submit(Runnable task) {
            return (ListenableFuture<?>) super.submit(task);
        }

        @Override
        public <T> ListenableFuture<T> submit(Runnable task, T result) {
            return (ListenableFuture<T>) super.submit(task, result);
        }

        /**
         * Every submit ends here. The delegate runs the task, and its completion triggers the
         * task's done() and so its callbacks.
         */
        @Override
        public void execute(Runnable command) {
            mDelegate.execute(command);
        }

        @Override
        public void shutdown() {
            mDelegate.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return mDelegate.shutdownNow();
        }

        @Override
        public boolean isShutdown() {
            return mDelegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return mDelegate.isTerminated();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return mDelegate.awaitTermination(timeout, unit);
        }
    }
}
