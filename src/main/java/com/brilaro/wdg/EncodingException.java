package com.brilaro.wdg;

/**
 * Thrown when a bitmap cannot be encoded into an image file.
 */
public class EncodingException extends RuntimeException {
    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
