package de.brilaro.android.sourcemanager;

/**
 * Fixes the error of reading an entry with the help of the user, e.g. by a login to its source.
 */
public interface IErrorHandler {

    /**
     * Starts fixing the error; onDone runs when the user is done, whether fixed or not.
     */
    void handleError(Runnable onDone);
}
