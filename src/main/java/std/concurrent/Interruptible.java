package std.concurrent;

/**
 * Something running that can be asked to stop.
 */
public interface Interruptible {
    /**
     * Requests the execution to stop; it ends as soon as it notices.
     */
    void interrupt();
}
