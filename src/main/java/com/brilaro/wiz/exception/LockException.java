package com.brilaro.wiz.exception;

/**
 * A repository or branch is locked or was changed by someone else at the same time.
 */
public class LockException extends Exception {
    public LockException(String message) {
        super(message);
    }

    public LockException(String message, Throwable cause) {
        super(message, cause);
    }
}
