package std.concurrent;

/**
 * An {@link Executor} owning its threads, which are released by shutdown.
 */
public interface ExecutorService extends Executor {
    /**
     * Accepts no further jobs; jobs already submitted still run.
     */
    void shutdown();
}
