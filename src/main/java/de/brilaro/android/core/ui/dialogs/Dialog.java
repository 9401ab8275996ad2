package de.brilaro.android.core.ui.dialogs;

/**
 * A dialog as the app's code sees it: it can be shown and dismissed from any thread, and tells its
 * listeners when it is gone. {@link Dlg} is the implementation the builders create.
 */
public interface Dialog {

    /**
     * Notified once when a dialog is dismissed.
     *
     * @param <D> the type of the dialog
     */
    interface ListenerOnDismiss<D extends Dialog> {
        /**
         * @param dialog    the dismissed dialog (may be null when no dialog was shown)
         * @param cancelled true when the user cancelled the dialog (back key or a touch outside)
         *                  instead of it being dismissed by a button or the code
         */
        void onDismiss(D dialog, boolean cancelled);
    }

    /**
     * Called when a button of a dialog is clicked.
     */
    interface ButtonClickListener {
        void onClick(Dialog dialog);
    }

    /**
     * Shows the dialog (on the main thread).
     *
     * @return this dialog
     */
    Dialog show();

    /**
     * Dismisses the dialog (on the main thread).
     *
     * @return this dialog
     */
    Dialog dismiss();

    boolean isShowing();

    /**
     * Adds a listener that learns when the dialog is dismissed.
     */
    void setOnDismissListener(ListenerOnDismiss<?> listener);
}
