package de.brilaro.property;

/**
 * A property that can be read and set.
 */
public interface PropertyWrite<T> extends PropertyRead<T> {
    void set(T value);
}
