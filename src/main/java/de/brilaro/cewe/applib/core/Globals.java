package de.brilaro.cewe.applib.core;

import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListenableFutureTask;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.ProgressCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background executors.
 */
public final class Globals {

    /** Runs work whose result a screen waits for, e.g. previews. */
    public static final TaskExecutor UIExecutor = new TaskExecutor("ui-executor", 2);

    /** Runs other background work, e.g. clean-ups. */
    public static final TaskExecutor MiscExecutor = new TaskExecutor("misc-executor", 2);

    private Globals() {
    }

    /**
     * An executor whose futures tell callbacks their outcome and, for progress callables, the
     * progress.
     */
    public static final class TaskExecutor {
        private final ExecutorService mExecutor;

        TaskExecutor(String name, int threads) {
            mExecutor = Executors.newFixedThreadPool(threads, new NamedThreadFactory(name, Thread.NORM_PRIORITY, true));
        }

        public <P, V> ListenableProgressFuture<P, V> submit(ProgressCallable<P, V> task) {
            final ListenableFutureTask<P, V> future = new ListenableFutureTask<>(task);
            mExecutor.execute(future);
            return future;
        }

        public <V> ListenableFuture<V> submit(Callable<V> task) {
            final ListenableFutureTask<Void, V> future = new ListenableFutureTask<>(task);
            mExecutor.execute(future);
            return future;
        }
    }
}
