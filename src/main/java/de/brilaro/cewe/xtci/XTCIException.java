package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

/**
 * The order service answered with an error code in the head of its answer. The whole answer is
 * kept, so a caller can read the content that came with the error (e.g. the duplicate orders of
 * an order declaration that failed with code 10).
 */
public class XTCIException extends CodeException {

    private final transient Object mResponse;

    public XTCIException(int errorcode, String message) {
        this(errorcode, message, null);
    }

    public XTCIException(int errorcode, String message, Object response) {
        super(errorcode, "XTCI error " + errorcode + (message != null ? ": " + message : ""), null);
        mResponse = response;
    }

    /**
     * An exception for an answer whose head holds the error code and text.
     */
    public XTCIException(Response<?> response, Throwable cause) {
        super(response.getHead() != null ? response.getHead().getCode() : 0,
                "XTCI error " + (response.getHead() != null ? response.getHead().getCode() + ": " + response.getHead().getText() : ""), cause);
        mResponse = response;
    }

    /**
     * The parsed answer that carried the error, or null.
     */
    public Object getResponse() {
        return mResponse;
    }

    /**
     * Finds the first XTCIException in the cause chain of t whose code is one of the given codes.
     */
    public static XTCIException find(Throwable t, int... codes) {
        Set<Throwable> seen = new HashSet<>();
        while (t != null && seen.add(t)) {
            if (t instanceof XTCIException) {
                XTCIException x = (XTCIException) t;
                if (codes.length == 0) {
                    return x;
                }
                for (int c : codes) {
                    if (x.getErrorcode() == c) {
                        return x;
                    }
                }
            }
            t = t.getCause();
        }
        return null;
    }

    /**
     * True when t or one of its causes is an XTCIException with one of the given codes.
     */
    public static boolean isException(Throwable t, int... codes) {
        return find(t, codes) != null;
    }

    /**
     * The answer that came with the XTCIException of the given code in t's cause chain, or null.
     */
    public static Object getResponseFromThrowable(Throwable t, int code) {
        XTCIException x = find(t, code);
        return x != null ? x.getResponse() : null;
    }

    /**
     * True when t or one of its causes tells that the service could not be reached: an
     * XTCIServiceException of the network kind, or an I/O failure such as an unknown host or a
     * timeout.
     */
    public static boolean isNetworkException(Throwable t) {
        Set<Throwable> seen = new HashSet<>();
        while (t != null && seen.add(t)) {
            if (t instanceof XTCIServiceException && ((XTCIServiceException) t).getErrorcode() == XTCIServiceException.NETWORK) {
                return true;
            }
            if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof java.net.ConnectException
                    || t instanceof java.net.NoRouteToHostException || (t instanceof IOException && !(t instanceof java.io.FileNotFoundException))) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }
}
