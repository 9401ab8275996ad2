package std.concurrent;

/**
 * Handed to the function of a {@link TaskWithProgress}: it publishes progress through it and polls
 * it to stop early once the task is interrupted.
 */
public interface TaskContext<P> extends Progress<P> {
}
