package de.brilaro.property;

/**
 * A property that can be read: its value, or its default when none was set.
 */
public interface PropertyRead<T> {
    T get();
}
