package de.brilaro.core.lang;

/**
 * Thrown by a branch that the code does not handle (an unknown type, an unsupported mode).
 */
public class NotYetImplementedException extends RuntimeException {

    public NotYetImplementedException() {
        super("not yet implemented");
    }

    public NotYetImplementedException(String message) {
        super(message);
    }
}
