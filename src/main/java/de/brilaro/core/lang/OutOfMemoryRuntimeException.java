package de.brilaro.core.lang;

/**
 * Reports that an allocation (typically a bitmap) failed for lack of memory, as an exception the
 * caller can catch and show instead of an {@link OutOfMemoryError}.
 */
public class OutOfMemoryRuntimeException extends RuntimeException {

    public OutOfMemoryRuntimeException(String message) {
        super(message);
    }

    public OutOfMemoryRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public OutOfMemoryRuntimeException(Throwable cause) {
        super(cause);
    }
}
