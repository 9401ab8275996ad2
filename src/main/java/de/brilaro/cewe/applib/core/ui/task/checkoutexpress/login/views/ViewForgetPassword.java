/*
 * Builds and shows a full-screen form that asks the order service for a new password by email. The
 * next button checks the address. A valid one goes out through an async request, and the dialog
 * closes only once that request completes. A failure enables the form again and shows the error.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.view.LayoutInflater;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.FormForgetPasswordBinding;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.PostFutureCallback;

/**
 * The built-in "forgot password": the user enters the email address of the account, and the order
 * service sends a link to set a new password to it.
 */
public final class ViewForgetPassword {

    private ViewForgetPassword() {
    }

    /**
     * Shows the form, prefilled with the email the login form holds.
     */
    public static Dialog showAsDialog(Context context, String email) {
        final UIController<?> controller = UIController.getInstance(context);
        final FormForgetPasswordBinding binding = FormForgetPasswordBinding.inflate(LayoutInflater.from(context));
        binding.textView.setText(R.string.forget_password_info);
        binding.edEmail.setHint(context.getString(R.string.register_hint_email));
        binding.edEmail.setText(email);

        FullscreenDialogBuilder builder = UtilDialog.createFullscreenWrapped(controller, binding.getRoot(),
                context.getString(R.string.forget_password_btn), 0.8f);
        // Off so that only the listeners close the dialog: an invalid address or a failed request
        // leaves the form open.
        builder.setAutoDismiss(false);
        builder.setBackButtonListener(Dialog::dismiss);
        builder.setNextButtonListener(dialog -> {
            final String login = binding.edEmail.getText().trim().toLowerCase();
            if (!login.matches(BaseFormView.EMAIL_VALIDATION_REGEX)) {
                binding.edEmail.setError(context.getString(R.string.form_register_entermail));
                return;
            }
            // Disabled while the request runs so it cannot be sent twice; only the failure path
            // enables it again, because success dismisses.
            binding.getRoot().setEnabled(false);
            controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().requestNewPasswordAsync(login)
                    .addCallback(new PostFutureCallback<Void>() {
                        @Override
                        protected void onCompleted(Void result) {
                            dialog.dismiss();
                        }

                        @Override
                        protected void onFailed(Throwable t) {
                            binding.getRoot().setEnabled(true);
                            DefaultFutureManager.showExceptionDialog(context, t, null, null, null);
                        }
                    });
        });
        // Returns the shown dialog so the caller can keep or close it.
        return builder.create().show();
    }
}
