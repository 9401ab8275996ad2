package de.brilaro.core.concurrent;

/**
 * A condition that is signalled once and stays signalled until {@link #reset()}: await returns at
 * once after {@link #signal()}.
 */
public class SimpleCondition {
    private boolean mSignaled;

    public synchronized void signal() {
        mSignaled = true;
        notifyAll();
    }

    public synchronized void reset() {
        mSignaled = false;
    }

    public synchronized boolean isSignaled() {
        return mSignaled;
    }

    public synchronized void await() throws InterruptedException {
        while (!mSignaled) {
            wait();
        }
    }

    /**
     * Waits at most timeoutMs milliseconds; returns whether the condition is signalled.
     */
    public synchronized boolean await(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!mSignaled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /**
     * Waits until signalled even when interrupted; the interrupt flag is set again afterwards.
     */
    public synchronized void awaitUninterruptibly() {
        boolean interrupted = false;
        while (!mSignaled) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
