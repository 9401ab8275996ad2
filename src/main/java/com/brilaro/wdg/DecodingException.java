package com.brilaro.wdg;

/**
 * Thrown when image or font data cannot be decoded.
 */
public class DecodingException extends RuntimeException {
    public DecodingException(String message) {
        super(message);
    }

    public DecodingException(Throwable cause) {
        super(cause);
    }

    public DecodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
