package std.concurrent;

import std.Err;
import std.Result;

/**
 * The error of an asynchronous execution ({@link Task}): the way it ended without a value.
 */
public class AsyncErr extends Err<AsyncErr.AsyncErrType> {

    public enum AsyncErrType {
        /**
         * The execution threw or ended with an error; the cause tells which.
         */
        Failed,
        /**
         * The execution or the wait for it was interrupted.
         */
        Interrupted,
        /**
         * The execution was cancelled or discarded before it could deliver.
         */
        Ignored
    }

    public AsyncErr(AsyncErrType type) {
        super(type);
    }

    public AsyncErr(AsyncErrType type, String message) {
        super(type, message);
    }

    public AsyncErr(AsyncErrType type, Throwable cause) {
        super(type, cause);
    }

    public AsyncErr(AsyncErrType type, Err<?> cause) {
        super(type, cause);
    }

    public AsyncErr(AsyncErrType type, String message, Throwable cause) {
        super(type, message, cause);
    }

    /**
     * Keeps an AsyncErr as it is and wraps any other error as Failed: an Err or a Throwable as
     * the cause, anything else (the error of a Result not typed as Err) as the message.
     */
    public static <V> Result<V, AsyncErr> failed(Object err) {
        if (err instanceof AsyncErr) {
            return Result.err((AsyncErr) err);
        } else if (err instanceof Err) {
            return Result.err(new AsyncErr(AsyncErrType.Failed, (Err<?>) err));
        } else if (err instanceof Throwable) {
            return Result.err(new AsyncErr(AsyncErrType.Failed, (Throwable) err));
        }
        return Result.err(new AsyncErr(AsyncErrType.Failed, String.valueOf(err)));
    }
}
