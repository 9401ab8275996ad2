package de.brilaro.core.concurrent;

/**
 * An action that runs on the main thread, e.g. showing a dialog; it may return a handle to cancel
 * what it started, or null.
 */
public interface UiAction<V> {
    Cancelable run();
}
