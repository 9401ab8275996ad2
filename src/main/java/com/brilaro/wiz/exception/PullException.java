package com.brilaro.wiz.exception;

/**
 * Pulling from a remote repository failed.
 */
public class PullException extends Exception {
    public PullException(String message) {
        super(message);
    }

    public PullException(String message, Throwable cause) {
        super(message, cause);
    }
}
