package de.brilaro.core.lang;

/**
 * Receives the progress of a running task, e.g. a Float fraction from 0 to 1.
 */
public interface ProgressCallback<P> {
    void notifyProgress(P progress);

    /**
     * @return true once the task reporting here was asked to stop; by default the interrupt flag
     *         of the calling thread, on which the task reports its progress
     */
    default boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Asks the task reporting here to stop; by default through the interrupt flag of the calling
     * thread, which {@link #isInterrupted()} reads.
     */
    default void interrupt() {
        Thread.currentThread().interrupt();
    }
}
