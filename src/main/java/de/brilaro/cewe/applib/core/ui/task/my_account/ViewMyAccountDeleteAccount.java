/*
 * Shows an account-deletion panel: a two-part description joined with HTML line breaks, and a
 * delete button. Tapping the button reads the login name inside a waiting-dialog task, then shows
 * a yes/no confirmation naming that login from main.runNow. Choosing yes puts the button into
 * loading state and sends the delete request through the future manager. On success, the cart
 * module's stored password and remembered login are cleared, a snackbar is shown and onSuccess
 * runs. On failure, error code 20 gets its own message and anything else gets the generic
 * exception dialog, then onError runs. Both outcomes re-enable the button and dismiss the
 * confirmation.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator.ViewState;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

@SuppressWarnings("ConstantConditions")
public class ViewMyAccountDeleteAccount extends FrameLayout {

    /**
     * Assigned once in the constructor and reused for each delete request.
     */
    private FutureManager mFutureManager;

    public ViewMyAccountDeleteAccount(final Context context, final XTCIService service, final Runnable onError, final Runnable onSuccess) {
        super(context);

        //create basic ui
        final LayoutInflater layoutInflater;
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.my_account_delete_account, null);
        super.addView(view);

        mFutureManager = new SilentFutureManager();

        final HtmlTextView description = view.findViewById(R.id.description);
        // The two string parts are separated by two <br> tags rather than a newline, as the text
        // is set on an HtmlTextView.
        description.setText(String.format("%s<br><br>%s", getContext()
                .getString(R.string.my_account_delete_account_info_text_part_1), getContext()
                .getString(R.string.my_account_delete_account_info_text_part_2)));

        final ButtonWithLoadingIndicator deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setText(getContext().getString(R.string.my_account_delete_account_button_text));
        deleteButton.setOnClickListener(v -> {
            // The login name is fetched inside UtilDialog's waiting-dialog task, and the
            // confirmation is built inside main.runNow because it creates and shows dialog UI.
            UtilDialog.runInWaitingDialogAndHandleErrors(context, () -> {
                    final String loginName = AbsApplicationCewe.getXtciService(context)
                            .getLoginName();
                    main.runNow(() -> {
                        DialogBuilderMessage dialogBuilderMessage = DialogBuilderFactory.getInstance()
                                .newDialogBuilderMessage(context);
                        dialogBuilderMessage.setTitle(R.string.message_title_hint);
                        // The login name is formatted into the warning so the user sees which
                        // account is about to be removed.
                        dialogBuilderMessage.setMessage(getContext().getString(R.string.my_account_delete_account_dialog_warning_text, loginName));
                        // Choosing no only closes the dialog; no request is sent.
                        dialogBuilderMessage.addButton(R.string.no, Dialog::dismiss);
                        dialogBuilderMessage.addButton(R.string.yes, dialog -> {
                            // The confirmation stays open while the request runs; it is closed
                            // only in onCompleted or onFailed.
                            deleteButton.setViewState(ViewState.DISABLED_LOADING);
                            mFutureManager.prepare(service.deleteUserAsync()).attach().addCallback(new PostFutureCallback<Void>() {
                                @Override
                                protected void onCompleted(Void aVoid) {
                                    // clear the account data
                                    UIController.getInstance(context)
                                            .getCEWE()
                                            .getModule(CWMCart.class).clearPassword();
                                    UIController.getInstance(context)
                                            .getCEWE()
                                            .getModule(CWMCart.class).rememberLogin(null);
                                    //update ui
                                    deleteButton.setViewState(ViewState.ENABLED);
                                    final Snackbar snackbar = Snackbar.make(ViewMyAccountDeleteAccount.this,
                                            getContext().getString(R.string.my_account_delete_account_success_text),
                                            BaseTransientBottomBar.LENGTH_INDEFINITE);
                                    snackbar.setAction(R.string.button_ok, v -> snackbar.dismiss());
                                    snackbar.show();
                                    if (onSuccess != null) {
                                        onSuccess.run();
                                    }
                                    // Dismissed last, after the snackbar has been shown on this
                                    // view and onSuccess has run.
                                    dialog.dismiss();
                                }

                                @Override
                                protected void onFailed(final Throwable throwable) {
                                    //update ui
                                    deleteButton.setViewState(ViewState.ENABLED);
                                    // Error code 20 gets its own titled message with a single OK
                                    // button; any other throwable goes to the shared exception
                                    // dialog.
                                    if (XTCIException.isException(throwable, 20)) {
                                        DialogBuilderMessage dialogBuilderMessage = DialogBuilderFactory.getInstance()
                                                .newDialogBuilderMessage(context);
                                        dialogBuilderMessage.setTitle(R.string.say_error);
                                        dialogBuilderMessage.setMessage(getContext().getString(R.string.error_message_xtci_20));
                                        dialogBuilderMessage.addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                                            @Override
                                            public void onClick(final Dialog _dialog) {
                                                _dialog.dismiss();
                                            }
                                        });
                                        dialogBuilderMessage.create().show();
                                    } else {
                                        DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                                    }
                                    // onError runs on both failure branches, before the
                                    // confirmation dialog is dismissed.
                                    if (onError != null) {
                                        onError.run();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        });
                        dialogBuilderMessage.create().show();
                    });

            });

        });
    }

}
