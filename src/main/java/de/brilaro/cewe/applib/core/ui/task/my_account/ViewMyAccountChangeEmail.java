/*
 * Lets the user change the login email of their account. The constructor inflates the layout,
 * disables the save button and passes the found views to setup. setup loads the current user
 * through a FutureManager, and only once that load succeeds does it enable the button, show the
 * current login and wire the save and keyboard handlers. A save checks the typed password against
 * the service's stored login password and the new email against a regex, then sends an update that
 * keeps the loaded newsletter flag. On success the inputs are cleared and setup runs again to
 * reload the user; failures show an exception dialog and run onError.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.Cancelable;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.UiAction;

public class ViewMyAccountChangeEmail extends FrameLayout
{
    /**
     * Shared by the user load and every update request; it is initialised with the field, so it
     * exists before the constructor calls setup.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    public ViewMyAccountChangeEmail(final Context context, final XTCIService xtciService, final Runnable onError, final Runnable onSuccess)
    {
        super(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.my_account_change_email, null);
        addView(view);

        // Get the views
        final ButtonWithLoadingIndicator saveButton = (ButtonWithLoadingIndicator) view.findViewById(R.id.btn_save);
        // Starts disabled so nothing can be saved before the user is loaded and the click handler
        // exists.
        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
        saveButton.setText(getContext().getString(R.string.my_account_change_email_save_email_text));

        final AppCompatTextView currentEmailEditText = (AppCompatTextView) view.findViewById(R.id.ed_current_email);
        final TextInputWithHint currentPasswordEditText = (TextInputWithHint) view.findViewById(R.id.ed_current_pw);
        final TextInputWithHint newEmailEditText = (TextInputWithHint) view.findViewById(R.id.ed_email);

        setup(xtciService, onError, onSuccess, saveButton, currentEmailEditText, currentPasswordEditText, newEmailEditText);
    }

    /**
     * Runs once from the constructor and again after each successful save, so each run installs
     * fresh listeners that capture that run's userResponse.
     */
    final void setup(final XTCIService xtciService, final Runnable onError, final Runnable onSuccess,
                     final ButtonWithLoadingIndicator saveButton, final AppCompatTextView currentEmailEditText,
                     final TextInputWithHint currentPasswordEditText, final TextInputWithHint newEmailEditText)
    {
        // The callback runs onCompleted with the loaded user, or onFailed if the request fails.
        mFutureManager.prepare(xtciService.getUserAsync()).attach().addCallback(new PostFutureCallback<UserResponse>()
        {
            @Override
            protected void onCompleted(final UserResponse userResponse)
            {
                // Set view state to enabled now
                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);

                // Helper for making button enabled or disabled depending if all text inputs have some input
                ViewMyAccount.addSaveButtonEnableListener(saveButton, currentPasswordEditText, newEmailEditText);

                // Shows the stored login as the current email; this is a plain text view, not an
                // input.
                currentEmailEditText.setText(userResponse.getContent().getLogin().getValue());

                // Lets the keyboard submit the form through the same path as tapping save.
                newEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
                    {
                        // Hardware enter key or IME done action
                        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                                || (actionId == EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)))
                        {
                            // A hardware Enter press sends both a down and an up event; only
                            // ACTION_DOWN passes, so one press saves once. IME done is accepted
                            // with a null event or a down event. Returning false leaves the event
                            // unconsumed.
                            saveButton.callOnClick();
                        }
                        return false;
                    }
                });

                // Replaces any handler from an earlier setup run.
                saveButton.setOnClickListener((view) ->
                {
                    // Disable button and set loading indicator
                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);

                    // Both checks always run, so each field gets its error state in one pass
                    // instead of stopping at the first failure.
                    boolean error = false;

                    // First check the password again
                    if (!xtciService.getLoginPassword().equals(currentPasswordEditText.getText()))
                    {
                        // The password is compared locally with the one the service holds, before
                        // any request is sent.
                        setErrorView(currentPasswordEditText, getContext().getString(R.string.my_account_change_password_current_password_wrong_text));
                        error = true;
                    }
                    else
                    {
                        // A valid field gets setError(null) instead of keeping text from an
                        // earlier attempt.
                        setErrorView(currentPasswordEditText, null);
                    }

                    // String.matches needs the regex to match the whole input, not just part of
                    // it.
                    if (!newEmailEditText.getText().matches(BaseFormView.EMAIL_VALIDATION_REGEX))
                    {
                        setErrorView(newEmailEditText, getContext().getString(R.string.form_register_entermail));
                        error = true;
                    }
                    else
                    {
                        setErrorView(newEmailEditText, null);
                    }

                    // Okay everything should be right. Lets request the change

                    if (error)
                    {
                        // Enable button and stop loading indicator
                        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                        // Leaves before any request is made, with the button usable again.
                        return;
                    }

                    // Sends the new email and the typed password, and passes back the newsletter
                    // flag from the loaded user so that setting is not changed.
                    mFutureManager.prepare(
                            xtciService.updateUserAsync(
                                    newEmailEditText.getText(), // new email
                                    currentPasswordEditText.getText(), // current pw
                                    userResponse.getContent().getAcceptNewsLetter().isValue())) // Newsletter account
                            .setThrowableInterceptor((exception) -> {
                                // Enable button and stop loading indicator
                                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);

                                // Runs on request failure: the button is re-enabled and onError
                                // runs here, and the returned action then shows the exception
                                // dialog.
                                if (onError != null)
                                {
                                    onError.run();
                                }
                                return new UiAction<Void>()
                                {
                                    @Override
                                    public Cancelable run() {
                                        DefaultFutureManager.showExceptionDialog(getContext(), exception, null, null, null);
                                        return null;
                                    }
                                };
                            })
                            .attach()
                            .addCallback(new PostFutureCallback<Void>()
                            {
                                @Override
                                protected void onCompleted(final Void aVoid)
                                {
                                    // Enable button and stop loading indicator
                                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);

                                    // LENGTH_INDEFINITE keeps the message on screen until the OK
                                    // action dismisses it.
                                    Snackbar snackbar = Snackbar.make(ViewMyAccountChangeEmail.this, getContext().getString(R.string.my_account_change_email_success_text),
                                            Snackbar.LENGTH_INDEFINITE);
                                    snackbar.setAction(R.string.button_ok, (buttonView) ->
                                    {
                                        // Close snack bar
                                        snackbar.dismiss();
                                    });
                                    snackbar.show();

                                    if (onSuccess != null)
                                    {
                                        onSuccess.run();
                                    }

                                    // ON SUCCESS, clear text and refresh account
                                    clearText(newEmailEditText, currentPasswordEditText);

                                    // Focus goes back to the emptied password field and the
                                    // keyboard is closed. Then setup runs again so the shown
                                    // current email reflects the new login.
                                    currentPasswordEditText.requestFocus();

                                    UtilsAndroid.closeKeyboard(getContext(), getWindowToken());

                                    // Re-Init the setup with new data
                                    setup(xtciService, onError, onSuccess, saveButton, currentEmailEditText, currentPasswordEditText, newEmailEditText);
                                }
                            });
                });
            }

            @Override
            protected void onFailed(final Throwable throwable)
            {
                // setup runs again only after a successful save, so a failed load leaves the
                // button disabled with no click handler.
                DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                if (onError != null)
                {
                    onError.run();
                }
            }
        });
    }

    /**
     * Any view other than TextInputWithHint gets the attention background whatever errorText is,
     * even null; this file passes only TextInputWithHint views.
     */
    protected void setErrorView(final View view, final String errorText)
    {
        if (view instanceof TextInputWithHint)
        {
            ((TextInputWithHint) view).setError(errorText);
        }
        else
        {
            view.setBackgroundResource(R.drawable.vgroup_attention);
        }
    }

    /**
     * A null array returns at once; otherwise each field is set to an empty string.
     */
    protected void clearText(final TextInputWithHint... editTexts)
    {
        if (editTexts == null)
        {
            return;
        }

        for (final TextInputWithHint editText : editTexts)
        {
            editText.setText("");
        }
    }
}
