/*
 * Checked exception that a project job's work throws when it fails or is cancelled; all four
 * constructors pass message and cause straight to Exception.
 */
package de.brilaro.cewe.applib.core.service.projects;

/**
 * A project job could not be done.
 */
public class ProcessingException extends Exception {

    public ProcessingException() {
        super();
    }

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
