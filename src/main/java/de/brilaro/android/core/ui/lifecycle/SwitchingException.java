package de.brilaro.android.core.ui.lifecycle;

/**
 * A user interface state could not be created, so the switch to it does not happen.
 */
public class SwitchingException extends Exception {

    public SwitchingException(String message) {
        super(message);
    }

    public SwitchingException(String message, Throwable cause) {
        super(message, cause);
    }

    public SwitchingException(Throwable cause) {
        super(cause);
    }
}
