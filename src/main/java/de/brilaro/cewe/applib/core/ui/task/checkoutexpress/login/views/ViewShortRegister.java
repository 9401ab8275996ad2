/*
 * Shows a full-screen short registration and reports through a future whether the user ended up
 * registered and logged in. The next button validates the fields in a fixed order. When all pass,
 * a forked task registers and then logs in, and posts the outcome back through main.run. The back
 * button and the dismiss listener set false. A completed registration plus login sets true, and
 * does so before it dismisses.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.FormRegisterDataBinding;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;

/**
 * The short registration at the order service: email (the login), password twice and the
 * newsletter choice. A new user is registered and logged in at once.
 */
public final class ViewShortRegister {

    /**
     * Inclusive bounds of the password length: 8 and 40 characters pass, 7 and 41 fail. Each bound
     * is also filled into its error message.
     */
    static final int MIN_PASSWORD_LENGTH = 8;
    static final int MAX_PASSWORD_LENGTH = 40;

    private ViewShortRegister() {
    }

    /**
     * Shows the registration, prefilled with what the login form holds.
     *
     * @return true once the user is registered and logged in, false when the user left the
     * registration
     */
    public static ListenableFuture<Boolean> showAsDialog(Context context, String email, String password) {
        // Set by the back button, by the dismiss listener and by a successful registration; the
        // caller waits on this future rather than on the dialog.
        final SettableFuture<Boolean> result = SettableFuture.create();
        final UIController<?> controller = UIController.getInstance(context);
        final FormRegisterDataBinding binding = FormRegisterDataBinding.inflate(LayoutInflater.from(context));
        // the order service registers a login and a password; names belong to the addresses
        binding.vgroupFirstname.setVisibility(View.GONE);
        binding.vgroupLastname.setVisibility(View.GONE);
        binding.etFirstname.setVisibility(View.GONE);
        binding.etLastname.setVisibility(View.GONE);
        binding.etEmail.setHint(R.string.register_hint_email);
        binding.etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        binding.etPassword.setHint(R.string.register_hint_password);
        binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.etConfirmPassword.setHint(R.string.register_hint_password_repeat);
        binding.etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.cbNewsletter.setText(R.string.my_account_newsletter_receive_newsletter);
        // Prefilled from the login form; the confirmation field stays empty, so the password must
        // be typed a second time.
        binding.etEmail.setText(email);
        binding.etPassword.setText(password);

        FullscreenDialogBuilder builder = UtilDialog.createFullscreenWrapped(controller, binding.getRoot(),
                context.getString(R.string.button_register), 0.8f);
        // Off so that a failed validation or a failed request keeps the form open; every close
        // goes through the listeners.
        builder.setAutoDismiss(false);
        builder.setBackButtonListener(dialog -> {
            result.set(false);
            dialog.dismiss();
        });
        builder.setNextButtonListener(dialog -> {
            if (validate(context, binding)) {
                register(controller, binding, dialog, result);
            }
        });
        // Sets false on any dismissal; after a success, true was already set before dismiss was
        // called.
        builder.setOnDismissListener((Dialog.ListenerOnDismiss<Dialog>) (dialog, byUser) -> result.set(false));
        builder.create().show();
        return result;
    }

    private static boolean validate(Context context, FormRegisterDataBinding binding) {
        // Trimmed and lowercased exactly as register does, so the value checked here is the value
        // sent.
        String email = binding.etEmail.getText().toString().trim().toLowerCase();
        // The password is neither trimmed nor lowercased: spaces count toward its length, and the
        // confirmation must match it character for character.
        String password = binding.etPassword.getText().toString();
        // The checks stop at the first failure, so only one field shows an error at a time. For
        // example, a valid email with a 5-character password gets only the short-password error.
        if (!email.matches(BaseFormView.EMAIL_VALIDATION_REGEX)) {
            binding.etEmail.setError(context.getString(R.string.form_register_entermail));
            return false;
        }
        if (password.isEmpty()) {
            binding.etPassword.setError(context.getString(R.string.form_register_nopassword));
            return false;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            binding.etPassword.setError(context.getString(R.string.form_register_shortpassword, MIN_PASSWORD_LENGTH));
            return false;
        }
        if (password.length() > MAX_PASSWORD_LENGTH) {
            binding.etPassword.setError(context.getString(R.string.form_register_longpassword, MAX_PASSWORD_LENGTH));
            return false;
        }
        if (!password.equals(binding.etConfirmPassword.getText().toString())) {
            binding.etConfirmPassword.setError(context.getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
            return false;
        }
        return true;
    }

    /**
     * Registers (the order service logs the session in with the new user) and logs the client in;
     * a failure is shown and the form stays open.
     */
    private static void register(UIController<?> controller, FormRegisterDataBinding binding, Dialog dialog, SettableFuture<Boolean> result) {
        final String email = binding.etEmail.getText().toString().trim().toLowerCase();
        final String password = binding.etPassword.getText().toString();
        final boolean newsletter = binding.cbNewsletter.isChecked();
        final XTCIService xtci = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI();
        // Disabled for as long as the request runs; only the failure path enables it again.
        binding.getRoot().setEnabled(false);
        Forked.fork(() -> {
            try {
                // get() waits until registration finishes, so login runs only after the user
                // exists. An exception from either call lands in the catch.
                xtci.updateUserAsync(email, password, newsletter).get();
                xtci.login(email, password);
                // Setting true comes before dismiss, ahead of the false from the dismiss listener.
                main.run(() -> {
                    result.set(true);
                    dialog.dismiss();
                });
            } catch (Exception e) {
                // This also runs when registration worked but login threw: the error is shown and
                // the form stays open with the same data.
                main.run(() -> {
                    binding.getRoot().setEnabled(true);
                    DefaultFutureManager.showExceptionDialog(controller.getContext(), e, null, null, null);
                });
            }
        });
    }
}
