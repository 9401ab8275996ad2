package std.concurrent;

import std.None;
import std.Result;

/**
 * Runs submitted jobs, on a thread of its own choosing. See {@link Exec} for the common ones.
 */
public interface Executor {
    /**
     * @return none if the job was accepted, else an error (e.g. Ignored after shutdown)
     */
    Result<None, AsyncErr> submit(Runnable runnable);
}
