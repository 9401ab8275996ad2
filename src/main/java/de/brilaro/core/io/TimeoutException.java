package de.brilaro.core.io;

/**
 * An I/O operation that took longer than allowed.
 */
public class TimeoutException extends java.io.IOException {

    public TimeoutException(String message) {
        super(message);
    }
}
