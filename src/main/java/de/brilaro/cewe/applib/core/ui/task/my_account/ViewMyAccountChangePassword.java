/*
 * Builds a change-password form whose save button stays disabled until the user record has loaded
 * through the service; only then are validation and submission wired up. On save, the current
 * password is compared with the service's login password, and the two new entries must match and
 * reach the minimum length. If all checks pass, an update is sent with the loaded login, the
 * loaded newsletter flag and the new password. Success shows a snackbar, runs onSuccess, clears
 * the fields and closes the keyboard. A failure of either async call shows the exception dialog
 * and runs onError.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator.ViewState;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

@SuppressWarnings("ConstantConditions")
public class ViewMyAccountChangePassword extends FrameLayout {

    /**
     * Also passed as text into the too-short message, so the shown limit always matches the check
     * below.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Shared by the initial user load and every password update started from the save button.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    /**
     * @param context   Activity context
     * @param onError   is called if loading the user or changing the password fails.
     * @param onSuccess is called if the passwords gets changed.
     */
    public ViewMyAccountChangePassword(final Context context, final XTCIService xtciService, final Runnable onError, final Runnable onSuccess) {
        super(context);

        //create basic ui
        final LayoutInflater layoutInflater;
        layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout attributes are not applied; addView
        // then gives it this FrameLayout's default layout params.
        View view = layoutInflater.inflate(R.layout.my_account_change_password, null);
        super.addView(view);

        final ButtonWithLoadingIndicator saveButton = view.findViewById(R.id.btn_save);
        // Disabled until the user load completes, because the update below needs the loaded
        // UserResponse for login and newsletter values.
        saveButton.setViewState(ViewState.DISABLED);
        saveButton.setText(getContext().getString(R.string.my_account_change_password_save_password_text));
        final TextInputWithHint newPasswordEditText = view.findViewById(R.id.ed_new_pw);
        final TextInputWithHint newPasswordEditTextRepeat = view.findViewById(R.id.ed_new_pw_repeat);
        final TextInputWithHint currentPasswordEditText = view.findViewById(R.id.ed_current_pw);

        mFutureManager.prepare(xtciService.getUserAsync()).attach().addCallback(new PostFutureCallback<UserResponse>() {
            @Override
            protected void onCompleted(final UserResponse userResponse) {

                //update ui
                saveButton.setViewState(ViewState.ENABLED);
                ViewMyAccount.addSaveButtonEnableListener(saveButton, newPasswordEditText, newPasswordEditTextRepeat, currentPasswordEditText);
                newPasswordEditTextRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Saves on a hardware Enter key-down, or on the IME Done action when the
                        // event is null or a key-down, so a matching key-up does not save a second
                        // time. Returning false leaves the editor's default handling in place.
                        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                                || (actionId == EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                            saveButton.callOnClick();
                        }
                        return false;
                    }
                });
                saveButton.setOnClickListener(v -> {
                    // update ui
                    saveButton.setViewState(ViewState.DISABLED_LOADING);

                    // All checks run even after one fails, so each invalid field shows its message
                    // in the same pass.
                    boolean error = false;

                    // validate the current password
                    if (!xtciService.getLoginPassword().equals(currentPasswordEditText.getText())) {
                        setErrorView(currentPasswordEditText, getContext().getString(R.string.my_account_change_password_current_password_wrong_text));
                        error = true;
                    } else {
                        setErrorView(currentPasswordEditText, null);
                    }

                    // validate the new password
                    if (!newPasswordEditText.getText().equals(newPasswordEditTextRepeat.getText())) {
                        setErrorView(newPasswordEditText, getContext().getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
                        setErrorView(newPasswordEditTextRepeat, getContext().getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
                        error = true;
                    } else {
                        setErrorView(newPasswordEditText, null);
                        setErrorView(newPasswordEditTextRepeat, null);
                    }
                    // Runs after the match check, so a short first entry replaces the mismatch
                    // text on that field. Example: "abc" and "abd" give both fields the mismatch
                    // text, then the first field's text becomes the too-short message. The else-if
                    // clears the field only when no earlier check failed, so a mismatch message is
                    // not wiped when the length is fine.
                    if (newPasswordEditText.getText().length() < MIN_PASSWORD_LENGTH) {
                        setErrorView(newPasswordEditText,
                                     getContext().getString
                                             (R.string.libcewe1_PanelEditUser_shortpassword,
                                              MIN_PASSWORD_LENGTH + ""));
                        error = true;
                    } else if (!error ) {
                        setErrorView(newPasswordEditText, null);
                    }

                    if (error) {
                        saveButton.setViewState(ViewState.ENABLED);
                        return;
                    }

                    //set new password
                    mFutureManager.prepare(xtciService.updateUserAsync(userResponse.getContent()
                            .getLogin()
                            .getValue(),
                            newPasswordEditText.getText(),
                            userResponse.getContent()
                                    .getAcceptNewsLetter()
                                    .isValue())).attach().addCallback(new PostFutureCallback<Void>() {
                        @Override
                        protected void onCompleted(final Void response) {
                            saveButton.setViewState(ViewState.ENABLED);
                            // Indefinite length: it stays on this view until the OK action
                            // dismisses it.
                            final Snackbar snackbar = Snackbar.make(ViewMyAccountChangePassword.this,
                                    getContext().getString(R.string.my_account_change_password_success_text),
                                    BaseTransientBottomBar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.button_ok, v -> snackbar.dismiss());
                            snackbar.show();
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                            // clear ui
                            clearText(newPasswordEditText, newPasswordEditTextRepeat, currentPasswordEditText);
                            currentPasswordEditText.requestFocus();
                            UtilsAndroid.closeKeyboard(getContext(), getWindowToken());
                        }

                        @Override
                        protected void onFailed(final Throwable throwable) {
                            saveButton.setViewState(ViewState.ENABLED);
                            // Fields keep their text here, so the user can retry right after the
                            // re-enabled button comes back.
                            DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                            if (onError != null) {
                                onError.run();
                            }
                        }
                    });

                });

            }

            @Override
            protected void onFailed(final Throwable throwable) {
                // On load failure no listeners are attached and the save button stays DISABLED, so
                // the form cannot be submitted.
                DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                if (onError != null) {
                    onError.run();
                }
            }
        });
    }

    /**
     * A TextInputWithHint shows the message as its error, and null clears it. Any other view
     * instead gets the attention background regardless of message, and this method never removes
     * it.
     */
    protected void setErrorView(final View view, final String message) {
        if (view instanceof TextInputWithHint) {
            ((TextInputWithHint) view).setError(message);
        } else {
            view.setBackgroundResource(R.drawable.vgroup_attention);
        }
    }

    /**
     * Returns at once for a null array; otherwise each given field is set to an empty string.
     */
    protected void clearText(final TextInputWithHint... textInputWithHints) {
        if (textInputWithHints == null) {
            return;
        }
        for (TextInputWithHint textInputWithHint : textInputWithHints) {
            textInputWithHint.setText("");
        }
    }

}
