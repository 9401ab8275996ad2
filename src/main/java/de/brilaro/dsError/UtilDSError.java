package de.brilaro.dsError;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.log.Log;
import std.Err;

/**
 * Runs work that may fail and lets the user decide about a failure: the app's error dialog for it
 * is shown, and "try again" runs the work once more. An interrupt is never shown; it ends the work
 * at once. The calling thread waits for the user, so these helpers are for background threads.
 */
public final class UtilDSError {

    private UtilDSError() {
    }

    /**
     * Runs the block; on a failure the error dialog is shown and the block is run again as long as
     * the user chooses to retry. When the user gives up, the failure is thrown.
     */
    public static <E extends Throwable> void handleErrors(Context context, Interrupt.ExceptionalRunnable<E> block)
            throws InterruptedException, E {
        handleErrors(context, true, block);
    }

    /**
     * Like {@link #handleErrors(Context, Interrupt.ExceptionalRunnable)}; with showDialog false a
     * failure is thrown at once, without asking.
     */
    public static <E extends Throwable> void handleErrors(Context context, boolean showDialog, final Interrupt.ExceptionalRunnable<E> block)
            throws InterruptedException, E {
        handleErrors(context, showDialog, (Interrupt.ExceptionalCallable<Void, E>) () -> {
            block.run();
            return null;
        });
    }

    public static <R, E extends Throwable> R handleErrors(Context context, Interrupt.ExceptionalCallable<R, E> block)
            throws InterruptedException, E {
        return handleErrors(context, true, block);
    }

    @SuppressWarnings("unchecked")
    public static <R, E extends Throwable> R handleErrors(Context context, boolean showDialog, Interrupt.ExceptionalCallable<R, E> block)
            throws InterruptedException, E {
        for (;;) {
            try {
                return block.call();
            } catch (Throwable t) {
                Interrupt.rethrow(t);
                if (!showDialog || !askRetry(context, t)) {
                    throw (E) t;
                }
            }
        }
    }

    /**
     * Like handleErrors, but a failure the user gives up on ends the work as an interrupt, so the
     * caller only handles InterruptedException.
     */
    public static <R> R handleErrorsOrInterrupt(Context context, Interrupt.ExceptionalCallable<R, ? extends Throwable> block)
            throws InterruptedException {
        for (;;) {
            try {
                return block.call();
            } catch (Throwable t) {
                Interrupt.rethrow(t);
                if (!askRetry(context, t)) {
                    InterruptedException e = new InterruptedException("gave up after " + t);
                    e.initCause(t);
                    throw e;
                }
            }
        }
    }

    /**
     * Like handleErrors for a Callable: with showDialog false a failure is thrown at once.
     */
    public static <R> R handle(Context context, boolean showDialog, Callable<R> block) throws Exception {
        for (;;) {
            try {
                return block.call();
            } catch (Exception t) {
                Interrupt.rethrow(t);
                if (!showDialog || !askRetry(context, t)) {
                    throw t;
                }
            }
        }
    }

    /**
     * True if the error is an interrupt: of a type named Interrupted, or caused by one, or by an
     * interrupt exception.
     */
    public static boolean isInterrupt(Err<?> err) {
        while (err != null) {
            Object type = err.getType();
            if (type instanceof Enum && "Interrupted".equals(((Enum<?>) type).name())) {
                return true;
            }
            if (err.getCauseThrowable().isPresent()) {
                return Interrupt.traceContainsInterrupt(err.getCauseThrowable().get());
            }
            err = err.getCauseErr().isPresent() ? err.getCauseErr().get() : null;
        }
        return false;
    }

    /**
     * Shows the error dialog on the main thread and waits for the user: true to retry, false when
     * the user cancels or closes it.
     */
    static boolean askRetry(final Context context, final Throwable t) throws InterruptedException {
        Log.w(UtilDSError.class, "asking the user about a failure", t);
        final SettableFuture<Boolean> choice = SettableFuture.create();
        HandlerFactory.getInstance().getDefaultHandler().post(() -> {
            try {
                DefaultFutureManager.showExceptionDialog(context, t,
                        () -> choice.set(true),
                        () -> choice.set(false),
                        (Dialog.ListenerOnDismiss) (dialog, cancelled) ->
                                HandlerFactory.getInstance().getDefaultHandler().post(() -> choice.set(false)));
            } catch (Throwable failure) {
                Log.e(UtilDSError.class, "error dialog failed", failure);
                choice.set(false);
            }
        });
        try {
            return choice.get();
        } catch (ExecutionException e) {
            return false;
        }
    }
}
