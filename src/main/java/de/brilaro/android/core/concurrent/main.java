package de.brilaro.android.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs code on the Android main thread. The lower case name reads like a place at the call site:
 * {@code main.run(...)}, {@code main.ran(...)}.
 * <ul>
 * <li>run: directly when called on the main thread, else posted (the caller does not wait)</li>
 * <li>runLater: always posted, also from the main thread</li>
 * <li>runNow: directly on the main thread, else posted and the caller waits until it has run</li>
 * <li>ran: like runNow, but an interrupt of the waiting caller is thrown</li>
 * </ul>
 * Anything thrown by a block that is waited for is rethrown to the waiting caller.
 */
public final class main {

    private static volatile Handler sHandler;

    private main() {
    }

    private static Handler handler() {
        Handler h = sHandler;
        if (h == null || h.getLooper() != Looper.getMainLooper()) {
            h = new Handler(Looper.getMainLooper());
            sHandler = h;
        }
        return h;
    }

    /**
     * @return true when the calling thread is the main thread
     */
    public static boolean isMain() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void run(Runnable runnable) {
        if (isMain()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }

    public static void runLater(Runnable runnable) {
        handler().post(runnable);
    }

    public static void runDelayed(long msDelay, Runnable runnable) {
        handler().postDelayed(runnable, msDelay);
    }

    public static void runDelayed(Runnable runnable, long msDelay) {
        runDelayed(msDelay, runnable);
    }

    /**
     * Runs the block on the main thread and waits for it; an interrupt while waiting does not
     * stop the wait, it is restored on the thread afterwards.
     */
    public static void runNow(Runnable runnable) {
        try {
            returnFromMainInterruptibly(() -> {
                runnable.run();
                return null;
            }, false);
        } catch (InterruptedException e) {
            // not thrown: the wait is not interruptible
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the block on the main thread and waits until it has run.
     *
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public static void ran(Runnable runnable) throws InterruptedException {
        returnFromMainInterruptibly(() -> {
            runnable.run();
            return null;
        }, true);
    }

    /**
     * Computes a value on the main thread and returns it to the waiting caller. An interrupt while
     * waiting is rethrown unchecked, with the thread's interrupt flag set again.
     */
    public static <T> T returnFromMain(Callable<T> callable) {
        try {
            return returnFromMainInterruptibly(callable, true);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for the main thread", e);
        }
    }

    private static <T> T returnFromMainInterruptibly(Callable<T> callable, boolean interruptible) throws InterruptedException {
        if (isMain()) {
            return call(callable);
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        handler().post(() -> {
            try {
                result.set(callable.call());
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        if (interruptible) {
            done.await();
        } else {
            boolean interrupted = false;
            while (true) {
                try {
                    done.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        final Throwable t = failure.get();
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        } else if (t != null) {
            throw new RuntimeException(t);
        }
        return result.get();
    }

    private static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
