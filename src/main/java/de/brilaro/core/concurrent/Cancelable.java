package de.brilaro.core.concurrent;

/**
 * Something started that can be cancelled.
 */
public interface Cancelable {
    void cancel();
}
