/*
 * Wraps an exception in a Runnable whose run() hands it to AbsApplicationCewe.rethrow.
 */
package de.brilaro.cewe.applib.core;

public final class ExceptionRunnable implements Runnable {

    private final Exception e;

    public ExceptionRunnable(Exception e) {
        this.e = e;
    }

    @Override
    final public void run() {
        AbsApplicationCewe.rethrow(e);
    }

}
