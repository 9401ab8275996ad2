package de.brilaro.httpclient;

import java.io.IOException;
import java.io.InterruptedIOException;

import io.SocketErr;
import std.Err;

/**
 * A request that got no response: the URL was invalid, the connection or transfer failed (Io;
 * a socket failure is its cause, as {@link SocketErr}), or the thread was interrupted. A response
 * with an error status is no HTTPErr.
 */
public class HTTPErr extends Err<HTTPErr.HTTPErrType> {

    public enum HTTPErrType {
        InvalidUrl,
        Io,
        Interrupted
    }

    public HTTPErr(HTTPErrType type, String message) {
        super(type, message);
    }

    public HTTPErr(HTTPErrType type, Throwable cause) {
        super(type, cause);
    }

    public HTTPErr(HTTPErrType type, Err<?> cause) {
        super(type, cause);
    }

    /**
     * The error for a failed transfer: Interrupted for an interrupt (not for a read timeout), Io
     * otherwise, with the socket failure as cause where there is one.
     */
    static HTTPErr fromIO(IOException e) {
        if (e instanceof InterruptedIOException && !(e instanceof java.net.SocketTimeoutException)) {
            return new HTTPErr(HTTPErrType.Interrupted, e);
        }
        SocketErr socketErr = SocketErr.of(e);
        if (socketErr != null) {
            return new HTTPErr(HTTPErrType.Io, socketErr);
        }
        return new HTTPErr(HTTPErrType.Io, e);
    }
}
