package de.brilaro.core.lang;

/**
 * A reference that lambdas and inner classes can change.
 */
public class RefObject<T> {
    private volatile T mValue;

    public RefObject() {
    }

    public RefObject(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }
}
