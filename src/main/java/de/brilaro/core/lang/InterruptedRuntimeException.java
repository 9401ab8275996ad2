package de.brilaro.core.lang;

/**
 * Carries an {@link InterruptedException} through code that may not throw checked exceptions.
 * The interrupt flag of the current thread is set again when it is created.
 */
public class InterruptedRuntimeException extends RuntimeException {

    public InterruptedRuntimeException(InterruptedException cause) {
        super(cause);
        Thread.currentThread().interrupt();
    }
}
