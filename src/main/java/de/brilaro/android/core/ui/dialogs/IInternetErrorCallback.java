package de.brilaro.android.core.ui.dialogs;

/**
 * Learns which cause of a connection error {@link ViewErrorInternet} determined.
 */
public interface IInternetErrorCallback {

    /**
     * The device is in flight mode.
     */
    void onFlightModeError();

    /**
     * The device has no network connection.
     */
    void onNetworkError();

    /**
     * The device has a network, but does not reach the internet.
     */
    void onInternetError();

    /**
     * The internet is reachable, but the service behind a data source is not.
     *
     * @param dataSourceId the id of the data source, null when the error names none
     */
    void onServiceError(String dataSourceId);

    /**
     * None of the known causes was found.
     */
    void onUnspecificError();
}
