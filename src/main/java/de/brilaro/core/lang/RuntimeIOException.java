package de.brilaro.core.lang;

/**
 * An I/O failure carried as an unchecked exception.
 */
public class RuntimeIOException extends RuntimeException {

    public RuntimeIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeIOException(Throwable cause) {
        super(cause);
    }
}
