package de.brilaro.cewe.applib.core.ui;

/**
 * Runnable posted by the UIController's critical error handling; it never returns normally
 * but rethrows the given error on the thread that runs it.
 */
public final class CriticalErrorRunnable implements Runnable {
    private final Throwable t;

    public CriticalErrorRunnable(Throwable t) {
        this.t = t;
    }

    @Override
    public final void run() {
        // Wrapping lets checked throwables leave run(). The original error becomes the cause.
        throw new RuntimeException(t);
    }
}
