package de.brilaro.cewe.cewefotowelt.ui.task.util;

/**
 * The partner's logo is missing or too small to show.
 */
public class LogoEmptyException extends Exception {

    public LogoEmptyException(String message) {
        super(message);
    }

    public LogoEmptyException(Throwable cause) {
        super(cause);
    }
}
