package de.brilaro.cewe.cart;

/**
 * The outcome of a payment page: whether the provider reported success, its message, and the URL
 * it ended on.
 */
public class ProviderResponse {

    private final boolean mSuccess;
    private final String mMessage;
    private final String mUrl;

    public ProviderResponse(boolean success, String message, String url) {
        mSuccess = success;
        mMessage = message;
        mUrl = url;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "ProviderResponse{" + (mSuccess ? "success" : "failure") + ", " + mUrl + "}";
    }
}
