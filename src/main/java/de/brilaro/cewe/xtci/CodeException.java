package de.brilaro.cewe.xtci;

/**
 * Common base of the order service's failures: each carries a numeric error code. XTCIException
 * holds the codes that the service answers with, XTCIServiceException those of failed transport
 * or unreadable answers.
 */
public abstract class CodeException extends Exception {

    private final int mErrorcode;

    protected CodeException(int errorcode, String message, Throwable cause) {
        super(message, cause);
        mErrorcode = errorcode;
    }

    public int getErrorcode() {
        return mErrorcode;
    }
}
