package de.brilaro.core.lang;

/**
 * Receives the progress of a running task, e.g. a Float fraction from 0 to 1.
 */
public interface ProgressCallback<P> {
    void notifyProgress(P progress);
}
