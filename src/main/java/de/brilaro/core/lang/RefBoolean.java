package de.brilaro.core.lang;

/**
 * A boolean that lambdas and inner classes can change. Reads and writes are volatile.
 */
public class RefBoolean {
    private volatile boolean mValue;

    public RefBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        mValue = value;
    }
}
