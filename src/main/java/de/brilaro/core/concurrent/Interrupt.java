package de.brilaro.core.concurrent;

import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.IdentityHashMap;

import de.brilaro.core.lang.InterruptedRuntimeException;

/**
 * Rules for thread interruption: a thread that is interrupted stops its work at the next
 * {@link #check()}, and an interrupt that arrives wrapped in another exception is recognised by
 * {@link #traceContainsInterrupt(Throwable)} and turned back into an {@link InterruptedException}
 * by {@link #rethrow(Throwable)}.
 */
public final class Interrupt {

    private Interrupt() {
    }

    /**
     * A block that may be interrupted and may throw E.
     */
    public interface ExceptionalRunnable<E extends Throwable> {
        void run() throws InterruptedException, E;
    }

    /**
     * A block with a result that may be interrupted and may throw E.
     */
    public interface ExceptionalCallable<R, E extends Throwable> {
        R call() throws InterruptedException, E;
    }

    /**
     * Throws InterruptedException (and clears the flag) if the current thread is interrupted.
     */
    public static void check() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * True if t or one of its causes is an interrupt: InterruptedException, InterruptedIOException
     * (but not its subclass SocketTimeoutException, which is a timeout), ClosedByInterruptException
     * or InterruptedRuntimeException.
     */
    public static boolean traceContainsInterrupt(Throwable t) {
        IdentityHashMap<Throwable, Boolean> seen = new IdentityHashMap<>();
        while (t != null && seen.put(t, Boolean.TRUE) == null) {
            if (isInterrupt(t)) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    private static boolean isInterrupt(Throwable t) {
        return t instanceof InterruptedException
                || t instanceof InterruptedRuntimeException
                || t instanceof ClosedByInterruptException
                || (t instanceof InterruptedIOException && !(t instanceof java.net.SocketTimeoutException));
    }

    /**
     * Throws an InterruptedException if t is or wraps an interrupt; returns normally otherwise, so
     * the caller handles every other failure itself.
     */
    public static void rethrow(Throwable t) throws InterruptedException {
        if (t instanceof InterruptedException) {
            throw (InterruptedException) t;
        }
        if (traceContainsInterrupt(t)) {
            InterruptedException e = new InterruptedException(t.toString());
            e.initCause(t);
            throw e;
        }
    }

    /**
     * Interrupts the thread and waits until it has ended. A null thread or the current thread is
     * not waited for. Throws InterruptedException when the caller is interrupted while waiting.
     */
    public static void killThread(Thread thread) throws InterruptedException {
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        thread.interrupt();
        thread.join();
    }
}
