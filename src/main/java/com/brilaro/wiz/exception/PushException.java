package com.brilaro.wiz.exception;

/**
 * Pushing to a remote repository failed.
 */
public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
