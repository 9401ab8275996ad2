package de.brilaro.cewe.xtci;

/**
 * The order service could not be asked or its answer could not be read: no connection, an HTTP
 * error status or a body that is no valid answer.
 */
public class XTCIServiceException extends CodeException {

    /**
     * Code of a request that did not reach the service or got no answer.
     */
    public static final int NETWORK = -1;
    /**
     * Code of an answer that could not be parsed.
     */
    public static final int INVALID_RESPONSE = -2;

    public XTCIServiceException(int errorcode, String message, Throwable cause) {
        super(errorcode, message, cause);
    }

    public XTCIServiceException(String message, Throwable cause) {
        this(NETWORK, message, cause);
    }
}
