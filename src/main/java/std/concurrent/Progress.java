package std.concurrent;

/**
 * Receives the progress of a running job, which polls it to stop early when interrupted.
 *
 * @param <P> type of the progress value
 */
public interface Progress<P> {
    void publishProgress(P progress);

    /**
     * @return true if the job is asked to stop
     */
    boolean isInterrupted();
}
