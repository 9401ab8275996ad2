package de.brilaro.android.core.error;

/**
 * Messages about errors the user gets to see, published on the standard broadcasting bus under
 * the topic "erb". Listeners (e.g. analytics) learn when an error is shown and when an error
 * report is sent.
 */
public interface ErrorBroadcast {

    /**
     * An error is shown to the user.
     *
     * @param error a description of the error, may be null
     */
    void onShowError(String error);

    /**
     * An error report is being sent.
     *
     * @param error a description of the error, may be null
     */
    void onSendError(String error);
}
