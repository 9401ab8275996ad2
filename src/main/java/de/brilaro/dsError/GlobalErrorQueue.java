package de.brilaro.dsError;

import android.content.Context;

import de.brilaro.core.concurrent.Interrupt;
import std.Err;

/**
 * The app's one {@link ErrorQueue}, for failures of background work that has no caller to report
 * to.
 */
public final class GlobalErrorQueue {
    private static final ErrorQueue sQueue = new ErrorQueue();

    private GlobalErrorQueue() {
    }

    /**
     * Runs the block; a failure other than an interrupt is logged and shown through the queue.
     */
    public static void runLogError(Context context, ErrorQueue.Block block) {
        try {
            block.run();
        } catch (Throwable t) {
            if (!Interrupt.traceContainsInterrupt(t)) {
                sQueue.post(context, t);
            }
        }
    }

    /**
     * Shows an expected failure (a checked exception or an error value) through the queue; a
     * programming error (any other RuntimeException, or an Error) is thrown on.
     */
    public static void handleErrorOrThrow(Context context, Throwable t) throws Throwable {
        boolean expected = t instanceof Err.ErrException
                || (t instanceof Exception && !(t instanceof RuntimeException));
        if (!expected) {
            throw t;
        }
        sQueue.post(context, t);
    }
}
