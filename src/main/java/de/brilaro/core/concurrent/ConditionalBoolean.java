package de.brilaro.core.concurrent;

/**
 * A boolean that is set once and waited for: {@link #get()} blocks until {@link #set(boolean)}
 * has been called; {@link #reset()} makes it unset again.
 */
public class ConditionalBoolean {
    private boolean mValue;
    private boolean mSet;

    public synchronized void set(boolean value) {
        mValue = value;
        mSet = true;
        notifyAll();
    }

    public synchronized void reset() {
        mSet = false;
        mValue = false;
    }

    public synchronized boolean isSet() {
        return mSet;
    }

    public synchronized boolean get() throws InterruptedException {
        while (!mSet) {
            wait();
        }
        return mValue;
    }

    /**
     * Like {@link #get()}, but goes on waiting when interrupted; the interrupt flag is set again
     * before returning.
     */
    public synchronized boolean getUninterruptibly() {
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
