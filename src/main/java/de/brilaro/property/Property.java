package de.brilaro.property;

/**
 * A property that also tells whether it holds no value of its own: for a nested set of
 * properties, whether none of them was set.
 */
public interface Property<T> extends PropertyWrite<T> {
    boolean isEmpty();
}
