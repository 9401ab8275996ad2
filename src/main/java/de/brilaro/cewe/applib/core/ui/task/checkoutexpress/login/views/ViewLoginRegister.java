/*
 * Runs the checkout login form, with email, password, a remember-me toggle and forgot-password and
 * register actions, and signs the user in through the XTCI service. Button handlers go through one
 * shared debounce lock and then run their network work inside UtilDialog's waiting dialog. They
 * return to the UI thread through mViewThreads or main.runNow for view updates and dialogs. A
 * login goes from onClickedLogin through ensureLogin and login to either a token login or a plain
 * login, and both end in finishLogin, which stores remembered credentials, tracks the login and
 * notifies the listener. Registration first checks the session and the first client strategy
 * exception, then opens either an external page or the short registration dialog.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.OrderAction;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.databinding.FormLoginBinding;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.dialog.DialogWebsite;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.UtilAuthXtci;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.ClientStrategyException;
import de.brilaro.cewe.xtci.model.ClientStrategyExceptions;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.User;
import de.brilaro.cewe.xtci.model.UserResponseContent;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;

import org.slf4j.LoggerFactory;

import java.util.List;

import std.Optional;

/**
 * View for login and registration.
 */
public class ViewLoginRegister extends FrameLayout {

    /**
     * The lower bound is only enforced when validatePassword gets true, which only the
     * registration rules pass; the login path passes false, so a 5-character password is accepted
     * for login. The upper bound of 40 applies in both cases.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final int MAX_PASSWORD_LENGTH = 40;

    private static final boolean DEBUG_STRATEGY_EXCEPTION = false;

    /**
     * Inflated with attachToParent set to true in the constructor, so the layout's views become
     * children of this FrameLayout.
     */
    private FormLoginBinding binding;
    /**
     * The constructor's deferred fill reads this flag on the main thread; once state has been
     * restored, the remembered credentials do not overwrite the restored field contents.
     */
    private boolean mOnRestoreInstanceStateCalled = false;
    /**
     * The same instance guards all three button handlers below, each passing 200 as its debounce
     * interval.
     */
    private DebounceLock mDebounceLock = new DebounceLock();
    /**
     * Bound to this view and used to post UI work from background tasks back onto the main thread.
     */
    private ViewThreads mViewThreads = new ViewThreads(this);


    public ViewLoginRegister(Context context) {
        this(context, null);
    }

    public ViewLoginRegister(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The view makes itself focusable so that onClickedLogin can pull focus off the text fields by
     * calling requestFocus.
     */
    public ViewLoginRegister(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        binding = FormLoginBinding.inflate(LayoutInflater.from(getContext()), this, true);

        binding.headerText.setVisibility(GONE);
        binding.advText.setVisibility(GONE);
        binding.forgotPassword.setText(getContext().getString(R.string.forget_password_btn));
        binding.footerHeadline.setText(getContext().getString(R.string.form_login_register_header));
        binding.registerButton.setText(getContext().getString(R.string.button_register));

        binding.forgotPassword.setOnClickListener(v -> mDebounceLock.tryDebounced(200, this::onClickedForgetPassword));
        binding.loginButton.setOnClickListener(v -> mDebounceLock.tryDebounced(200, ViewLoginRegister.this::onClickedLogin));
        binding.registerButton.setOnClickListener(v -> mDebounceLock.tryDebounced(200, this::onClickedNewUser));

        // Fields are validated as soon as input is finished; the password check here uses login
        // rules, so only the empty and maximum-length checks apply.
        binding.email.setInputDoneListener((v) -> validateEmail());
        binding.password.setInputDoneListener((v) -> validatePassword(false));

        // initial fill from the remembered credentials
        UtilDialog.runInWaitingDialogAndHandleErrors(context, () -> {
                    // The cart is fetched inside the waiting-dialog task, off the UI thread; every
                    // change to the views is then posted through mViewThreads.main.
                    CWMCart mCart = AbsApplicationCewe.getMCart(getContext());
                    mViewThreads.main(() -> {
                        if (!mOnRestoreInstanceStateCalled) {
                            String remLogin = mCart.getRememberedLogin();
                            String remPassword = mCart.getRememberedPassword();
                            binding.email.setText(remLogin);
                            if (remPassword != null) {
                                binding.password.setText(remPassword);
                            }
                            // The checkbox starts checked only when a password was stored, so a
                            // remembered login alone leaves remember-me unchecked.
                            binding.rememeberme.setChecked(remPassword != null);
                        }
                        // The listener is attached after the fill, so the setChecked call above
                        // does not trigger clearPassword. It is attached even when state was
                        // restored. Unchecking clears only the stored password; the remembered
                        // login stays.
                        binding.rememeberme.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (!isChecked) {
                                mCart.clearPassword();
                            }
                        });
                    });
                }
        );
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        mOnRestoreInstanceStateCalled = true;
    }

    /**
     * event listener which is called if the user wants to move further to the next step after login or register.
     */
    public interface IViewLoginRegister {
        void onFinishedLogin();

        void onRegisteredUserAndLoggedIn();
    }

    /**
     * May be null; every call site below checks it before calling.
     */
    IViewLoginRegister mListener;


    public void setListener(IViewLoginRegister listener) {
        mListener = listener;
    }

    protected boolean isRememberMe() {
        return binding.rememeberme.isChecked();
    }

    protected String getEmail() {
        return binding.email.getText().trim().toLowerCase();
    }

    protected String getPassword() {
        // Not trimmed, so surrounding whitespace counts toward the length limits and is sent
        // exactly as typed.
        return binding.password.getText();
    }


    /**
     * Android's View.setEnabled does not cascade to children, so the fields and buttons are
     * enabled or disabled one by one.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        binding.getRoot().setEnabled(enabled);
        binding.email.setEnabled(enabled);
        binding.password.setEnabled(enabled);
        binding.forgotPassword.setEnabled(enabled);
        binding.registerButton.setEnabled(enabled);
        binding.loginButton.setEnabled(enabled);
    }

    /**
     * On a mismatch the error is set on the email field and false is returned; a match returns
     * true without clearing an earlier error.
     */
    protected boolean validateEmail() {
        if (!getEmail().toLowerCase().trim().matches(BaseFormView.EMAIL_VALIDATION_REGEX)) {
            binding.email.setError(getContext().getString(R.string.form_register_entermail));
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: empty, then too short (registration only), then too long, and the first
     * failure sets its error. For example, 5 characters with registration rules gives the short
     * error, while 45 characters gives the long error in either mode.
     */
    protected boolean validatePassword(boolean useSpecialRegistrationRules) {
        String formPassword = binding.password.getText();
        if (formPassword.isEmpty()) {
            binding.password.setError(getContext().getString(R.string.form_register_nopassword));
            return false;
        }
        if (useSpecialRegistrationRules && formPassword.length() < MIN_PASSWORD_LENGTH) {
            binding.password.setError(getContext().getString(R.string.form_register_shortpassword, String.valueOf(MIN_PASSWORD_LENGTH)));
            return false;
        }
        if (formPassword.length() > MAX_PASSWORD_LENGTH) {
            binding.password.setError(getContext().getString(R.string.form_register_longpassword, String.valueOf(MAX_PASSWORD_LENGTH)));
            return false;
        }

        return true;
    }


    public boolean formValidates(boolean useSpecialRegistrationRules) {
        // The non-short-circuit & runs both validators, so both fields show their errors even when
        // the email check already failed.
        return validateEmail() & validatePassword(useSpecialRegistrationRules);
    }

    /**
     * Builds the credentials on the UI thread from the normalised email and the raw password. If
     * validation fails, no network call is made.
     */
    private void onClickedLogin() {
        User creds = new UserResponseContent();
        InnerElementString login = new InnerElementString(getEmail().toLowerCase());
        creds.setLogin(login);
        InnerElementString contactEmail = new InnerElementString(getEmail().toLowerCase());
        creds.setContactEmail(contactEmail);

        InnerElementString pwd = new InnerElementString(getPassword());
        creds.setPwd(pwd);

        requestFocus();

        if (formValidates(false)) {
            // ensureLogin runs inside the waiting dialog, and UtilDialog handles any exception it
            // throws.
            UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> ensureLogin(creds));
        }
    }

    /**
     * A null login keeps the previously remembered login; ensureLogin passes null when it reuses
     * an existing session. The password is only stored while remember-me is checked, and this
     * method never clears it. Tracking passes false here, while the registration path passes true.
     */
    private void finishLogin(String login, String pwd) throws InterruptedException {
        final CWMCart mCart = AbsApplicationCewe.getMCart(getContext());
        if (login != null)
            mCart.rememberLogin(login);
        if (isRememberMe() && pwd != null)
            mCart.rememberPassword(pwd);
        // Track login
        CampaignManager.getInstance(getContext()).track().login(false);
        mViewThreads.main(() -> {
            if (mListener != null) {
                mListener.onFinishedLogin();
            }
        });
    }

    private void ensureLogin(User creds) throws InterruptedException, XTCIException, XTCIServiceException, OAuth2Exception {
        XTCIService api = AbsApplicationCewe.getXtciService(getContext());
        if (api.isLoggedIn()) {

            boolean forceLogin = true;
            // user is logged - check if it is the same credentials
            if (api.getLoginName().equals(creds.getLogin().getValue())) {
                if (api.usesOAuthToken() || api.getLoginPassword().equals(creds.getPwd().getValue())) {
                    forceLogin = false;
                }
            }
            if (forceLogin) { // other credentials - force login
                api.logout();
                login(creds);
            } else {
                // Passes the form password so finishLogin can store it if remember-me is checked.
                finishLogin(null, getPassword());
            }
        } else {
            // user is not logged: perform login
            login(creds);
        }
    }

    private void login(User creds) throws InterruptedException, XTCIException, XTCIServiceException, OAuth2Exception {
        // The connect strategy of the client strategy exception decides the route: the OAuth2
        // value checked here leads to token login, and anything else, including no exception,
        // leads to name-and-password login.
        ClientStrategyException exception = UtilAuthXtci.getClientStrategyExceptionWithConnectTarget(getContext());
        if (exception != null && exception.getConnectStrategy().equals("kruidvat-oauth2")) {
            loginInternalWithPasswordAuth(creds, exception);
        } else {
            loginInternal(creds);
        }
    }

    /**
     * Obtains an access token by password authentication against the strategy's endpoint, then
     * logs the service in with that token under the login name.
     */
    private void loginInternalWithPasswordAuth(User creds, ClientStrategyException exJson) throws InterruptedException, XTCIException, XTCIServiceException, OAuth2Exception {
        String token = UtilAuthXtci.getAccessTokenResponseByPasswordAuth(exJson, creds);
        XTCIService api = AbsApplicationCewe.getXtciService(getContext());
        api.loginWithToken(creds.getLogin().getValue(), token);
        finishLogin(creds.getLogin().getValue(), creds.getPwd().getValue());
    }

    private void loginInternal(User creds) throws InterruptedException, XTCIException, XTCIServiceException {
        XTCIService api = AbsApplicationCewe.getXtciService(getContext());
        api.login(creds.getLogin().getValue(), creds.getPwd().getValue());
        finishLogin(creds.getLogin().getValue(), creds.getPwd().getValue());
    }


    /**
     * Only the first client strategy exception is considered. If its password strategy is
     * goto_url, its target opens in a website dialog. Otherwise the in-app forget-password dialog
     * opens, prefilled with the current email.
     */
    private void onClickedForgetPassword() {
        UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
            ClientStrategyExceptions exceptions = AbsApplicationCewe.getXtciService(getContext()).getOrderingDetails().getContent().getClientStrategyExceptions();

            if (exceptions != null) {
                List<ClientStrategyException> exceptionsList = exceptions.getClientStrategyExceptions();
                if (exceptionsList != null && exceptionsList.size() > 0) {
                    final ClientStrategyException exception = exceptionsList.get(0);
                    if (exception.getPasswordStrategy().equals("goto_url")) {
                        main.runNow(() -> onExternalAction(exception.getPasswordTarget()));
                        return;
                    }
                }
            }

            mViewThreads.main(() -> ViewForgetPassword.showAsDialog(getContext(), getEmail()));
        });
    }


    /**
     * The logged-in check runs off the UI thread, and the dialog is built on it. Choosing yes logs
     * out, resets the payment method and continues with checkSSOToNewUser; choosing no only
     * dismisses the dialog.
     */
    private void onClickedNewUser() {
        UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
            boolean loggedIn = AbsApplicationCewe.getXtciService(getContext()).isLoggedIn();
            Log.d(ViewLoginRegister.class, "### CFWA-dev >> onClickedNewUser() and is logged? " + loggedIn);

            mViewThreads.main(() -> {
                if (loggedIn) {
                    final DialogBuilderMessage dlg = DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext());
                    dlg.setTitle(R.string.message_title_hint);
                    dlg.setMessage(R.string.error_still_logged_in);
                    dlg.addButton(R.string.no, new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dlg.addButton(R.string.yes, new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
                                // Try to close the remote session before a new registration
                                try {
                                    AbsApplicationCewe.getXtciService(getContext()).logout();
                                } catch (Throwable t) {
                                    // Any throwable from logout passes through Interrupt.rethrow
                                    // before being logged at debug level, so registration still
                                    // continues when the throwable does not propagate.
                                    Interrupt.rethrow(t);
                                    LoggerFactory.getLogger(ViewLoginRegister.class.getName()).debug("Could probably not end remote session", t);
                                }
                                // Clears the stored payment method so the previous session's
                                // choice is not carried into the new registration.
                                AbsApplicationCewe.getMCart(getContext()).getProperties().setPaymentMethod(null);

                                checkSSOToNewUser();
                            });

                        }
                    });

                    dlg.create().show();
                } else {
                    // Run the remote lookup off the main thread
                    UtilDialog.runInWaitingDialogAndHandleErrors(getContext(), () -> {
                        checkSSOToNewUser();
                    });
                }
            });
        });
    }

    /**
     * Called from waiting-dialog tasks, off the UI thread. It reads the first client strategy
     * exception again, this time checking its user-insert strategy. A goto_url value opens the
     * target URL; otherwise registration analytics fire and the short registration dialog opens,
     * prefilled with the email and password.
     */
    final void checkSSOToNewUser() throws InterruptedException, XTCIException, XTCIServiceException {
        ClientStrategyExceptions exceptions = AbsApplicationCewe.getXtciService(getContext()).getOrderingDetails().getContent().getClientStrategyExceptions();

        if (exceptions != null) {
            List<ClientStrategyException> exceptionsList = exceptions.getClientStrategyExceptions();
            if (exceptionsList != null && exceptionsList.size() > 0) {
                final ClientStrategyException exception = exceptionsList.get(0);
                if (exception.getUserinsertStrategy().equals("goto_url")) {
                    main.runNow(() -> onExternalAction(exception.getUserinsertTarget()));
                    return;
                }
            }
        }

        // Register start
        Forked.forkRunIgnoreInterrupt(() -> {
            // Forked so the analytics call does not delay the dialog; interruptions in it are
            // ignored.
            AbsApplicationCewe.getAnalytics(getContext()).eventOrder(OrderAction.REGISTRATION_STARTED);
        });

        main.runNow(() -> {
            ViewShortRegister.showAsDialog(getContext(), getEmail(), getPassword())
                    .addCallback(new PostFutureCallback<Boolean>() {

                        // Success analytics and campaign tracking run on every completion whatever
                        // the result; the listener is only notified when the result is true.
                        @Override
                        protected void onCompleted(Boolean result) {
                            // Register success
                            Forked.forkRunIgnoreInterrupt(() -> {
                                AbsApplicationCewe.getAnalytics(getContext()).eventOrder(OrderAction.REGISTRATION_SUCCESSFULL);
                            });
                            CampaignManager.getInstance(getContext()).track().login(true);
                            if (result && mListener != null) {
                                mListener.onRegisteredUserAndLoggedIn();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                        }
                    });
        });
    }


    /**
     * Opens the URL in a website dialog. Load errors are shown through Dlg.fixShowError with an
     * internet-error callback, and cancel and complete do nothing, so the form stays as it was.
     */
    private void onExternalAction(String url) {
        DialogWebsite urlDialog = new DialogWebsite(
                getContext(),
                url,
                new DialogWebsite.DialogWebsiteListener() {
                    @Override
                    public void onError(DialogWebsite.DialogWebsiteError error) {
                        Dlg.fixShowError(
                                getContext(),
                                error,
                                Optional.some(new DefaultSourceNameProvider()),
                                Optional.some(new CWInternetErrorCallback(getContext())));
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Bundle bundle) {

                    }
                }
        );

        urlDialog.show();
    }
}
