package de.brilaro.core.lang;

/**
 * An int that lambdas and inner classes can change.
 */
public class RefInt {
    private int mValue;

    public RefInt(int value) {
        mValue = value;
    }

    public synchronized int get() {
        return mValue;
    }

    public synchronized void set(int value) {
        mValue = value;
    }

    public synchronized int incrementAndGet() {
        return ++mValue;
    }

    /**
     * Adds the given amount.
     *
     * @return the value after
     */
    public synchronized int incrementAndGet(int delta) {
        mValue += delta;
        return mValue;
    }
}
