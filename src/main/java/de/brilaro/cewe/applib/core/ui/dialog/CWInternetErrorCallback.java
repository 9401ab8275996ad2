/*
 * Turns each kind of connection error into an IssueAction and sends it as an issue event to the
 * analytics that the application returns for the stored context.
 */
package de.brilaro.cewe.applib.core.ui.dialog;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Reports the cause of a connection error, as the internet error view determined it, to the
 * app's analytics.
 */
public class CWInternetErrorCallback implements de.brilaro.android.core.ui.dialogs.IInternetErrorCallback {

    private final Context mContext;

    public CWInternetErrorCallback(Context context) {
        mContext = context;
    }

    public CWInternetErrorCallback(UIController<?> controller) {
        this(controller.getContext());
    }

    /**
     * The analytics are looked up again on every report, so no analytics object is held between
     * events.
     */
    private void report(IssueAction action) {
        AbsApplicationCewe.getAnalytics(mContext).eventIssue(action);
    }

    @Override
    public void onFlightModeError() {
        report(IssueAction.NETWORK_FLIGHTMODE);
    }

    @Override
    public void onNetworkError() {
        report(IssueAction.NETWORK_NONETWORK);
    }

    @Override
    public void onInternetError() {
        report(IssueAction.NETWORK_NOINTERNET);
    }

    /**
     * The photo services have their own actions; any other service counts as unknown.
     */
    @Override
    public void onServiceError(String dataSourceId) {
        // This check must come first, because a switch on a null String throws a
        // NullPointerException.
        if (dataSourceId == null) {
            report(IssueAction.NETWORK_UNKNOWNSERVICE);
            return;
        }
        // The ids are matched exactly and case-sensitively: "cwcloud" reports NETWORK_CMP, while
        // "Dropbox" falls to the default.
        switch (dataSourceId) {
            case "dropbox":
                report(IssueAction.NETWORK_DROPBOX);
                break;
            case "picasa":
                report(IssueAction.NETWORK_PICASA);
                break;
            case "cwcloud":
                report(IssueAction.NETWORK_CMP);
                break;
            case "acd":
                report(IssueAction.NETWORK_AMAZON);
                break;
            default:
                report(IssueAction.NETWORK_UNKNOWNSERVICE);
        }
    }

    @Override
    public void onUnspecificError() {
        // An error with no specific cause is still reported, as NETWORK_NOISSUE, so every callback
        // sends exactly one event.
        report(IssueAction.NETWORK_NOISSUE);
    }
}
