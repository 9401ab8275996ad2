package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.ClientStrategyException;
import de.brilaro.cewe.xtci.model.ClientStrategyExceptions;

import org.slf4j.LoggerFactory;

/**
 * The account screen: the overview with the list of account pages, and the page the user opened
 * from it. A page that is done (saved, logged out...) leads back to the overview. While nobody is
 * logged in, the login form (with the registration of a new user) stands in for the overview.
 */
public class ViewMyAccount extends FrameLayout {

    /**
     * The pages of the account, in the overview's order.
     */
    public enum DetailPage {
        BILLING_ADDRESS(R.string.bill_adress),
        CHANGE_EMAIL(R.string.my_account_page_change_email),
        CHANGE_PASSWORD(R.string.my_account_page_change_password),
        NEWSLETTER(R.string.my_account_page_newsletter),
        LAST_STORE(R.string.my_account_overview_change_last_shop),
        DELETE_PAYMENT_DATA(R.string.my_account_delete_payment_data_delete_button_title),
        DELETE_ACCOUNT(R.string.my_account_delete_account_button_text),
        LOGOUT(R.string.my_account_logout_button_text);

        public final int stringRes;

        DetailPage(int stringRes) {
            this.stringRes = stringRes;
        }

        /**
         * The pages the user can open: the email and the password are left out when the trading
         * partner's own login keeps them (its client strategy allows no editing of the login
         * data). Blocks while the ordering details are fetched; without them every page is
         * offered.
         */
        public static List<DetailPage> getValidValues(Context context) {
            List<DetailPage> pages = new ArrayList<>();
            boolean loginDataEditable = true;
            try {
                XTCIService xtci = UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class).getXTCI();
                ClientStrategyExceptions exceptions = xtci.getOrderingDetails().getContent().getClientStrategyExceptions();
                if (exceptions != null && exceptions.getClientStrategyExceptions() != null) {
                    for (ClientStrategyException e : exceptions.getClientStrategyExceptions()) {
                        if ("0".equals(e.getLogindataEditing())) {
                            loginDataEditable = false;
                        }
                    }
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(ViewMyAccount.class).warn("ordering details not read, every account page is offered", e);
            }
            for (DetailPage page : values()) {
                if (loginDataEditable || (page != CHANGE_EMAIL && page != CHANGE_PASSWORD)) {
                    pages.add(page);
                }
            }
            return pages;
        }
    }

    private final XTCIService mService;
    private View mPage;

    public ViewMyAccount(UIController<?> controller) {
        super(controller.getContext());
        mService = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI();
        showOverview();
    }

    /**
     * Enables the save button only while every input holds some text.
     */
    public static void addSaveButtonEnableListener(final ButtonWithLoadingIndicator saveButton, final TextInputWithHint... inputs) {
        final Runnable check = () -> {
            boolean filled = true;
            for (TextInputWithHint input : inputs) {
                if (input.getText().isEmpty()) {
                    filled = false;
                }
            }
            saveButton.setViewState(filled ? ButtonWithLoadingIndicator.ViewState.ENABLED : ButtonWithLoadingIndicator.ViewState.DISABLED);
        };
        for (TextInputWithHint input : inputs) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    check.run();
                }
            });
        }
        check.run();
    }

    /**
     * Back from a page to the overview.
     *
     * @return true when a page was open
     */
    public boolean goBack() {
        if (mPage == null) {
            return false;
        }
        showOverview();
        return true;
    }

    private void showOverview() {
        removeAllViews();
        mPage = null;
        if (!mService.isLoggedIn()) {
            final ViewLoginRegister login = new ViewLoginRegister(getContext());
            login.setListener(new ViewLoginRegister.IViewLoginRegister() {
                @Override
                public void onFinishedLogin() {
                    showOverview();
                }

                @Override
                public void onRegisteredUserAndLoggedIn() {
                    showOverview();
                }
            });
            addView(login);
            return;
        }
        addView(new ViewMyAccountOverview(getContext(), mService,
                (parent, view, position, id) -> showPage(DetailPage.values()[(int) id]), true));
    }

    private void showPage(DetailPage page) {
        final Context c = getContext();
        // an error keeps the page open; the page shows it itself
        final Runnable onError = null;
        final Runnable back = () -> post(this::showOverview);
        final View view;
        switch (page) {
            case BILLING_ADDRESS:
                view = new ViewMyAccountChangeBilling(c, mService, onError, back);
                break;
            case CHANGE_EMAIL:
                view = new ViewMyAccountChangeEmail(c, mService, onError, back);
                break;
            case CHANGE_PASSWORD:
                view = new ViewMyAccountChangePassword(c, mService, onError, back);
                break;
            case NEWSLETTER:
                view = new ViewMyAccountChangeNewsletter(c, mService, onError, back);
                break;
            case LAST_STORE:
                view = new ViewMyAccountSelectFilial(c, mService, back, back, back);
                break;
            case DELETE_PAYMENT_DATA:
                view = new ViewMyAccountDeletePaymentData(c);
                break;
            case DELETE_ACCOUNT:
                view = new ViewMyAccountDeleteAccount(c, mService, onError, back);
                break;
            default:
                view = new ViewMyAccountLogout(c, mService, onError, back);
                break;
        }
        removeAllViews();
        mPage = view;
        addView(view);
    }
}
