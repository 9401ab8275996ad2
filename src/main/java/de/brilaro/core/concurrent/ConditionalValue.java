package de.brilaro.core.concurrent;

/**
 * A value that is set once and waited for: {@link #get()} blocks until {@link #set(Object)} has
 * been called, {@link #reset()} makes it unset again. Waiting uses this object's monitor, which
 * set notifies.
 */
public class ConditionalValue<T> {
    private T mValue;
    private boolean mSet;

    public synchronized void set(T value) {
        mValue = value;
        mSet = true;
        notifyAll();
    }

    public synchronized void reset() {
        mValue = null;
        mSet = false;
    }

    public synchronized boolean isSet() {
        return mSet;
    }

    /**
     * The value if it is set, else null, without waiting.
     */
    public synchronized T peek() {
        return mSet ? mValue : null;
    }

    /**
     * Waits until the value is set and returns it.
     */
    public synchronized T get() throws InterruptedException {
        while (!mSet) {
            wait();
        }
        return mValue;
    }

    /**
     * Like {@link #get()}, but goes on waiting when interrupted; the interrupt flag is set again
     * before returning.
     */
    public synchronized T getUninterruptibly() {
        boolean interrupted = false;
        while (!mSet) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return mValue;
    }
}
