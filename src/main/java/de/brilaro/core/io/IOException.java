package de.brilaro.core.io;

/**
 * An I/O failure that wraps its cause, e.g. a parse error met while reading a stream.
 */
public class IOException extends java.io.IOException {

    public IOException(String message) {
        super(message);
    }

    public IOException(Throwable cause) {
        super(cause);
    }
}
