package io;

import std.Err;

/**
 * A failure of a network connection, by its kind.
 */
public class SocketErr extends Err<SocketErr.SocketErrType> {

    public enum SocketErrType {
        /** the host name could not be resolved */
        UnknownHost,
        /** the host refused or could not be reached */
        ConnectionFailed,
        /** the connection timed out */
        Timeout,
        /** the connection broke off */
        ConnectionReset
    }

    public SocketErr(SocketErrType type, Throwable cause) {
        super(type, cause);
    }

    /**
     * The kind of a socket failure; null if the exception is no socket failure.
     */
    public static SocketErr of(java.io.IOException e) {
        if (e instanceof java.net.UnknownHostException) {
            return new SocketErr(SocketErrType.UnknownHost, e);
        }
        if (e instanceof java.net.SocketTimeoutException) {
            return new SocketErr(SocketErrType.Timeout, e);
        }
        if (e instanceof java.net.ConnectException || e instanceof java.net.NoRouteToHostException) {
            return new SocketErr(SocketErrType.ConnectionFailed, e);
        }
        if (e instanceof java.net.SocketException) {
            return new SocketErr(SocketErrType.ConnectionReset, e);
        }
        return null;
    }
}
