package std.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import std.None;
import std.Panic;
import std.Result;

/**
 * The common executors of the app and factories for more.
 */
public final class Exec {

    private Exec() {
    }

    /**
     * What an executor made by {@link #inScope} does with a job whose scope has been left.
     */
    public enum WhenOutOfScope {
        /**
         * The job is dropped silently.
         */
        Ignore
    }

    /**
     * Adapts a java executor service; a refused job gives an Ignored error.
     */
    private static final class ExecutorServiceAdapter implements ExecutorService {
        private final java.util.concurrent.ExecutorService mService;

        ExecutorServiceAdapter(java.util.concurrent.ExecutorService service) {
            mService = service;
        }

        @Override
        public Result<None, AsyncErr> submit(Runnable runnable) {
            try {
                mService.execute(runnable);
                return Result.none();
            } catch (RejectedExecutionException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "the executor refused the job", e));
            }
        }

        @Override
        public void shutdown() {
            mService.shutdown();
        }
    }

    /**
     * Names its threads NAME-N and gives them a priority; they are daemons, so they never keep
     * the process alive.
     */
    private static final class NamedThreadFactory implements ThreadFactory {
        private final String mName;
        private final int mPriority;
        private final AtomicInteger mCount = new AtomicInteger();

        NamedThreadFactory(String name, int priority) {
            mName = name;
            mPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        }

        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r, mName + "-" + mCount.incrementAndGet());
            t.setDaemon(true);
            t.setPriority(mPriority);
            return t;
        }
    }

    private static final class MainExecutor implements Executor {
        private Handler mHandler;

        private synchronized Handler getHandler() {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            return mHandler;
        }

        @Override
        public Result<None, AsyncErr> submit(Runnable runnable) {
            if (getHandler().post(runnable)) {
                return Result.none();
            }
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "the main looper is quitting"));
        }
    }

    private static final Executor MAIN = new MainExecutor();

    private static final Executor BLOCKING = runnable -> {
        runnable.run();
        return Result.none();
    };

    private static final int CPUS = Math.max(1, Runtime.getRuntime().availableProcessors());

    private static final class Lazy {
        static final Executor BACKGROUND = from(Executors.newCachedThreadPool(
                new NamedThreadFactory("background", Thread.NORM_PRIORITY)));
        static final Executor LIMITED_BACKGROUND = newFixedThreadPool(CPUS, "limited-background", Thread.NORM_PRIORITY);
        static final Executor MAIN_BACKGROUND = newFixedThreadPool(1, "main-background", Thread.NORM_PRIORITY);
        static final Executor LOW_PRIORITY = newFixedThreadPool(CPUS, "low-priority", Thread.MIN_PRIORITY);
    }

    /**
     * @return the executor of the main (UI) thread; jobs run one after the other in its looper
     */
    public static Executor inMain() {
        return MAIN;
    }

    /**
     * @return an executor with as many threads as needed, for jobs that wait a lot (I/O)
     */
    public static Executor inBackground() {
        return Lazy.BACKGROUND;
    }

    /**
     * @return an executor with one thread per processor, for computing jobs
     */
    public static Executor inLimitedBackground() {
        return Lazy.LIMITED_BACKGROUND;
    }

    /**
     * @return a single background thread that runs the jobs one after the other, in order
     */
    public static Executor inMainBackground() {
        return Lazy.MAIN_BACKGROUND;
    }

    /**
     * @return an executor with one thread per processor at the lowest priority
     */
    public static Executor inLowPriority() {
        return Lazy.LOW_PRIORITY;
    }

    /**
     * @return an executor running each job at once on the submitting thread
     */
    public static Executor blocking() {
        return BLOCKING;
    }

    /**
     * @param threads  number of threads
     * @param name     prefix of the thread names
     * @param priority thread priority, {@link Thread#MIN_PRIORITY} to {@link Thread#MAX_PRIORITY}
     * @return a new executor with a fixed number of threads and an unbounded queue
     */
    public static ExecutorService newFixedThreadPool(int threads, String name, int priority) {
        return newFixedThreadPool(threads, new NamedThreadFactory(name, priority));
    }

    public static ExecutorService newFixedThreadPool(int threads, ThreadFactory threadFactory) {
        return from(new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), threadFactory));
    }

    public static ExecutorService from(java.util.concurrent.ExecutorService service) {
        return new ExecutorServiceAdapter(service);
    }

    /**
     * @return an executor that hands jobs to the given one, but runs them only while the scope is
     * active, both when submitted and when their turn comes
     */
    public static Executor inScope(Executor executor, WhenOutOfScope whenOutOfScope, Scope scope) {
        return runnable -> {
            if (!scope.isActive()) {
                return Result.none();
            }
            return executor.submit(() -> {
                if (scope.isActive()) {
                    runnable.run();
                }
            });
        };
    }

    /**
     * @throws Panic if the calling thread is not the main thread
     */
    public static void assertMainThread() throws Panic {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new Panic("must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}
