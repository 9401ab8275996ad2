/*
 * Shows and saves the user's contact preferences: newsletter, order status updates, survey, and an
 * advertising switch. The constructor wires the controls so that any change enables the save
 * button, but only after the first server values have arrived. refresh loads the user, pushes its
 * values into the controls, sets that flag and installs a save handler that sends the current
 * control states. A successful save disables the button, shows a snackbar and runs refresh again;
 * failures show an exception dialog and run onError.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.CheckboxWithInfoButton;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.DialogNewsletterInfo;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.RefBoolean;

public class ViewMyAccountChangeNewsletter extends FrameLayout
{
    /**
     * Set to true only after the first load has filled the controls, so the setChecked calls of
     * that load do not enable the save button. Nothing in this class sets it back to false.
     */
    private RefBoolean mGotFirstValuesFromServer = new RefBoolean(false);
    /**
     * Used for the user load and for each update request.
     */
    private FutureManager mFutureManager = new SilentFutureManager();

    public ViewMyAccountChangeNewsletter(final Context context, final XTCIService xtciService, final Runnable onError, final Runnable onSuccess)
    {
        super(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.my_account_change_newsletter, null);
        addView(view);

        // Get the views
        final View checkboxesContainer = view.findViewById(R.id.checkbox_container);
        final View advertisingLockDescription = view.findViewById(R.id.description_advertising_lock);
        final ButtonWithLoadingIndicator saveButton = (ButtonWithLoadingIndicator) view.findViewById(R.id.btn_save);
        // Stays disabled until the user changes a control after the first load.
        saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);
        saveButton.setText(context.getString(R.string.my_account_newsletter_save_text));

        final CheckboxWithInfoButton cbNewsletter = (CheckboxWithInfoButton) view.findViewById(R.id.cb_newsletter);
        cbNewsletter.setHint(context.getString(R.string.my_account_newsletter_receive_newsletter));
        // The info button opens the newsletter information dialog.
        cbNewsletter.setInfoButtonListener((buttonView) ->
        {
            final DialogContent dialogContent = DialogNewsletterInfo.createNewsletterDialog(context).create().show();
        });
        // This only ever enables the button, so toggling a box back to its loaded value still
        // leaves save enabled.
        cbNewsletter.setCheckedChangedAction(() ->
        {
            // Only enable save button if we have at least one kvap from the server
            if (mGotFirstValuesFromServer.get())
            {
                // Enabled save button
                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
            }
        });
        // Still loaded and sent with updates, even though it is hidden below.
        final CheckboxWithInfoButton cbStatusUpdates = (CheckboxWithInfoButton) view.findViewById(R.id.cb_order_related_status_updates);
        cbStatusUpdates.setHint(context.getString(R.string.my_account_newsletter_get_status_updates));
        cbStatusUpdates.setCheckedChangedAction(() ->
        {
            // Only enable save button if we have at least one kvap from the server
            if (mGotFirstValuesFromServer.get())
            {
                // Enabled save button
                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
            }
        });
        // Status update checkbox is always hidden
        cbStatusUpdates.setVisibility(View.GONE);

        final CheckboxWithInfoButton cbSurvey = (CheckboxWithInfoButton) view.findViewById(R.id.cb_survey);
        // Whether the survey option appears depends on a boolean resource.
        cbSurvey.setVisibility(getResources().getBoolean(R.bool.my_acccount_show_newsletter_survey) ? VISIBLE : GONE);
        cbSurvey.setHint(context.getString(R.string.my_account_newsletter_customer_survey));
        cbSurvey.setCheckedChangedAction(() ->
        {
            // Only enable save button if we have at least one kvap from the server
            if (mGotFirstValuesFromServer.get())
            {
                // Enabled save button
                saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
            }
        });

        // Checked means advertising is allowed, the inverse of the server's advertising-lock
        // value.
        final SwitchCompat switchAdvertisingLock = (SwitchCompat) view.findViewById(R.id.switch_advertising_lock);
        switchAdvertisingLock.setText(getContext().getString(R.string.my_account_newsletter_advertising_lock));

        switchAdvertisingLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked)
            {
                // Example: the server reports lock true, refresh calls setChecked(false), and this
                // branch fades the description in and the checkboxes out. The checkboxes stay in
                // the layout, so they are disabled to stop changes while invisible.
                if (!isChecked)
                {
                    ObjectAnimator.ofFloat(advertisingLockDescription, View.ALPHA, 0.0f, 1.0f).setDuration(
                            getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                    ObjectAnimator.ofFloat(checkboxesContainer, View.ALPHA, 1.0f, 0.0f).setDuration(
                            getResources().getInteger(android.R.integer.config_shortAnimTime)).start();

                    cbNewsletter.setEnabled(false);
                    cbStatusUpdates.setEnabled(false);
                    cbSurvey.setEnabled(false);
                }
                else
                {
                    ObjectAnimator.ofFloat(advertisingLockDescription, View.ALPHA, 1.0f, 0.0f).setDuration(
                            getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                    ObjectAnimator.ofFloat(checkboxesContainer, View.ALPHA, 0.0f, 1.0f).setDuration(
                            getResources().getInteger(android.R.integer.config_shortAnimTime)).start();

                    cbNewsletter.setEnabled(true);
                    cbStatusUpdates.setEnabled(true);
                    cbSurvey.setEnabled(true);
                }

                // Only enable save button if we have at least one kvap from the server
                if (mGotFirstValuesFromServer.get())
                {
                    // Enabled save button
                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                }
            }
        });

        // Starts the first load; the handlers above are already attached when it completes.
        refresh(xtciService, onError, onSuccess, saveButton, cbNewsletter, cbStatusUpdates, cbSurvey, switchAdvertisingLock);
    }

    /**
     * Runs from the constructor and again after each successful save, each time replacing the save
     * click handler.
     */
    final void refresh(final XTCIService xtciService, final Runnable onError, final Runnable onSuccess, final ButtonWithLoadingIndicator saveButton,
                       final CheckboxWithInfoButton cbNewsletter, final CheckboxWithInfoButton cbStatusUpdates, final CheckboxWithInfoButton cbSurvey,
                       final SwitchCompat switchAdvertisingLock)
    {
        mFutureManager.prepare(xtciService.getUserAsync()).attach().addCallback(new PostFutureCallback<UserResponse>()
        {
            @Override
            protected void onCompleted(final UserResponse userResponse)
            {
                cbNewsletter.setChecked(userResponse.getContent().getAcceptNewsLetter().isValue());
                cbStatusUpdates.setChecked(userResponse.getContent().getReorderReminder().isValue());
                cbSurvey.setChecked(userResponse.getContent().getAcceptSurvey().isValue());
                // Negated: the switch shows "advertising allowed", while the server stores the
                // lock.
                switchAdvertisingLock.setChecked(!userResponse.getContent().getAdvertisingLock().isValue());

                // Change our flag, so we are able to enable the save button once we change a kvap
                mGotFirstValuesFromServer.set(true);

                // Captures this load's userResponse, whose login is sent as the unchanged email.
                saveButton.setOnClickListener((view) ->
                {
                    // Disable button and set loading indicator
                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);

                    // Sends the login and the stored password without asking the user for it. The
                    // advertising lock is derived by negating the switch again, so an unchecked
                    // switch sends true.
                    mFutureManager.prepare(xtciService.updateUserAsync(
                            userResponse.getContent().getLogin().getValue(), // email
                            xtciService.getLoginPassword(), // current pw
                            cbNewsletter.isChecked(), // business newsletter
                            !switchAdvertisingLock.isChecked(),
                            // Status: order related updates
                            cbStatusUpdates.isChecked(),
                            cbSurvey.isChecked())) // business survey
                            .attach()
                            .addCallback(new PostFutureCallback<Void>()
                            {
                                @Override
                                protected void onCompleted(final Void aVoid)
                                {
                                    // Disable button and stop loading indicator
                                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED);

                                    Snackbar snackbar = Snackbar.make(ViewMyAccountChangeNewsletter.this,
                                            getContext().getString(R.string.my_account_newsletter_success_text), Snackbar.LENGTH_INDEFINITE);
                                    snackbar.setAction(R.string.button_ok, (buttonView) ->
                                    {
                                        // Close snack bar
                                        snackbar.dismiss();
                                    });
                                    snackbar.show();

                                    // Refresh view
                                    refresh(xtciService, onError, onSuccess, saveButton, cbNewsletter, cbStatusUpdates, cbSurvey, switchAdvertisingLock);

                                    // refresh was already started above, so the controls reload
                                    // from the server after this save.
                                    if (onSuccess != null)
                                    {
                                        onSuccess.run();
                                    }
                                }

                                @Override
                                protected void onFailed(final Throwable throwable)
                                {
                                    // Stop loading indicator so saving can be retried
                                    saveButton.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
                                    // The button is re-enabled before the dialog, so the user can
                                    // retry with the same selections.
                                    DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                                    if (onError != null)
                                    {
                                        onError.run();
                                    }
                                }
                            });
                });
            }

            @Override
            protected void onFailed(final Throwable throwable)
            {
                // If the load fails, the flag stays false and no click handler is installed, so
                // control changes never enable save.
                DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                if (onError != null)
                {
                    onError.run();
                }
            }
        });
    }
}
