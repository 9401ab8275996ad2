package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.ui.form.CheckboxWithInfoButton;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister;
import de.brilaro.cewe.applib.core.ui.task.my_account.ViewMyAccountOverview;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The account from the side menu, for a new user: the greeting and the first billing address, the
 * change of the e-mail address and of the password (a wrong current password refused), the
 * consents (only what was changed changes; with advertising locked, the options faded and disabled), back from a page to the overview; signed out again,
 * the password reset for a known and for an unknown address, and a wrong password's message that
 * names the partner and its country.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;
    private PrintsOrderTest mApp = new PrintsOrderTest();

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void aNewAccountIsChangedFromItsPages() throws Exception {
        mApp.mActivity = MenuTest.openMenuAndChoose(R.string.nav_account);
        ViewLoginRegister form = mApp.await("the login form", () -> mApp.first(ViewLoginRegister.class, v -> true));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ((TextInputWithHint) form.findViewById(R.id.email)).setText("anna@example.org");
        ((TextInputWithHint) form.findViewById(R.id.password)).setText("secret123");
        form.findViewById(R.id.register_button).performClick();
        ((EditText) mApp.await("the registration", () -> CloudAccountTest.dialogView(EditText.class, v -> v.getId() == R.id.et_confirm_password))).setText("secret123");
        mApp.await("the registration's OK", () -> CloudAccountTest.dialogView(TextView.class, v -> v.hasOnClickListeners()
                && mApp.mActivity.getString(android.R.string.ok).contentEquals(v.getText()))).performClick();

        // no address yet: a greeting without a name; the billing page adds the first address
        assertFalse(greeting().contains("null"));
        openPage(R.string.bill_adress);
        mApp.await("the billing page", () -> mApp.first(Button.class, b -> mApp.mActivity.getString(R.string.dlg_edit_address).contentEquals(b.getText()))).performClick();
        Dialog address = mApp.await("the address form", () -> CheckoutTest.shownDialogWith(TextInputWithHint.class));
        String[][] fields = {{"First name", "Anna"}, {"Last name", "Berg"}, {"Street", "Lange Straße"}, {"House number", "12"},
                {"Postcode", "26122"}, {"City", "Oldenburg"}, {"Email", "anna@example.org"}};
        for (String[] field : fields) {
            mApp.await("the field " + field[0], () -> {
                List<TextInputWithHint> inputs = new ArrayList<>();
                StartTest.collect(address.getWindow().getDecorView(), TextInputWithHint.class, inputs);
                return inputs.stream().filter(f -> f.getHint() != null && f.getHint().toString().startsWith(field[0])).findFirst().orElse(null);
            }).setText(field[1]);
        }
        CheckoutTest.tapOk(address);
        assertTrue(greeting().endsWith("Anna Berg"));

        // the e-mail address: a wrong current password is refused, the right one changes it
        openPage(R.string.my_account_page_change_email);
        typeAndSave(R.id.ed_current_pw, "wrong", R.id.ed_email, "anna.berg@example.org");
        String wrong = mApp.mActivity.getString(R.string.my_account_change_password_current_password_wrong_text);
        mApp.await("the refusal", () -> mApp.first(TextView.class, t -> wrong.contentEquals(t.getText())));
        assertNull(sOrders.describeUser("anna.berg@example.org"));
        typeAndSave(R.id.ed_current_pw, "secret123", R.id.ed_email, "anna.berg@example.org");
        mApp.await("the new e-mail address at the order service", () -> sOrders.describeUser("anna.berg@example.org"));

        // the password (each page, done, leads back to the overview)
        openPage(R.string.my_account_page_change_password);
        typeAndSave(R.id.ed_current_pw, "secret123", R.id.ed_new_pw, "secret456", R.id.ed_new_pw_repeat, "secret456");
        mApp.await("the new password at the order service", () -> sOrders.describeUser("anna.berg@example.org").contains("\"password\":\"secret456\"") ? "" : null);

        // the consents: newsletter and survey on, the advertising lock stays off
        // read from the order service: the switch shows that advertising is not locked, without the explanation of the lock
        assertTrue(openConsents().isChecked());
        assertEquals(0, mApp.first(View.class, v -> v.getId() == R.id.description_advertising_lock).getAlpha(), 0);
        for (int box : new int[]{R.id.cb_newsletter, R.id.cb_survey}) {
            mApp.first(CheckboxWithInfoButton.class, c -> c.getId() == box).setChecked(true);
        }
        save();
        String user = mApp.await("the consents at the order service", () -> sOrders.describeUser("anna.berg@example.org").contains("acceptSurvey")
                ? sOrders.describeUser("anna.berg@example.org") : null);
        assertTrue(user, user.contains("\"acceptNewsLetter\":true") && user.contains("\"acceptSurvey\":true") && user.contains("\"advertisingLock\":false")
                && user.contains("\"reorderReminder\":false"));
        // advertising locked: opened again, the page shows the options faded and disabled, a tap changes none
        MenuTest.tap(openConsents());
        save();
        mApp.await("the lock at the order service", () -> sOrders.describeUser("anna.berg@example.org").contains("\"advertisingLock\":true") ? "" : null);
        openConsents();
        CheckboxWithInfoButton newsletter = mApp.first(CheckboxWithInfoButton.class, c -> c.getId() == R.id.cb_newsletter);
        MenuTest.tap(newsletter);
        assertTrue(newsletter.isChecked() && !newsletter.isEnabled() && ((View) newsletter.getParent()).getAlpha() < 1);
        back();

        // the up arrow on a page leads back to the overview
        openPage(R.string.my_account_delete_payment_data_delete_button_title);
        mApp.await("the payment data page", () -> mApp.first(View.class, v -> v.getId() == R.id.text));
        back();

        // signed out: a password reset for the address and for an unknown one
        openPage(R.string.my_account_logout_button_text);
        mApp.await("the sign-out button", () -> mApp.first(Button.class, v -> ((View) v.getParent()).getId() == R.id.button_logout)).performClick();
        for (String login : new String[]{"anna.berg@example.org", "nobody@example.org"}) {
            ShadowDialog.reset();
            // the link takes a tap 200 ms after the last one at the earliest (a timer's, not the looper's, time)
            Thread.sleep(300);
            mApp.await("the login form", () -> mApp.first(View.class, v -> v.getId() == R.id.forgot_password && v.isEnabled())).performClick();
            Dialog reset = mApp.await("the password reset for " + login, () -> CheckoutTest.shownDialogWith(TextInputWithHint.class));
            List<TextInputWithHint> inputs = new ArrayList<>();
            StartTest.collect(reset.getWindow().getDecorView(), TextInputWithHint.class, inputs);
            inputs.get(0).setText(login);
            CheckoutTest.tapOk(reset);
            if (login.startsWith("anna")) {
                mApp.await("the reset request at the order service", () -> sOrders.describeUser(login).contains("passwordRequestedAt") ? "" : null);
                mApp.await("the reset form's end", () -> reset.isShowing() ? null : reset);
            } else {
                mApp.await("the error", () -> ShadowDialog.getLatestDialog() != reset && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
                assertTrue(reset.isShowing());
            }
        }

        // a wrong password: the message names the partner that the setup recorded, and its country
        ShadowDialog.reset();
        // the login button, too, takes a tap 200 ms after the link's at the earliest
        Thread.sleep(300);
        ViewLoginRegister login = mApp.await("the login form", () -> mApp.first(ViewLoginRegister.class, View::isShown));
        ((TextInputWithHint) login.findViewById(R.id.email)).setText("anna.berg@example.org");
        ((TextInputWithHint) login.findViewById(R.id.password)).setText("wrong");
        MenuTest.tap(login.findViewById(R.id.login_button));
        String named = mApp.mActivity.getString(R.string.form_login_user_password_invalid_new, "Photo World Germany", "Germany");
        mApp.await("the wrong login's message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(named) ? named : null);
    }

    /** The overview's greeting, once it greets. */
    private String greeting() throws Exception {
        String hello = mApp.mActivity.getString(R.string.my_account_overview_greeting_text, "#").split("#")[0];
        return mApp.await("the greeting", () -> mApp.first(TextView.class, t -> t.getParent().getParent() instanceof ViewMyAccountOverview
                && t.getText().toString().startsWith(hello))).getText().toString().trim();
    }

    private void openPage(int title) throws Exception {
        String name = mApp.mActivity.getString(title);
        ListView pages = mApp.await("the account overview", () -> mApp.first(ListView.class, v -> v.getParent() instanceof ViewMyAccountOverview && v.getCount() > 0));
        for (int i = 0; i < pages.getCount(); i++) {
            if (name.equals(pages.getAdapter().getItem(i))) {
                pages.performItemClick(pages.getAdapter().getView(i, null, pages), i, pages.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no account page " + name);
    }

    /** The consents page, once read from the order service: its switch that allows advertising. */
    private SwitchCompat openConsents() throws Exception {
        openPage(R.string.my_account_page_newsletter);
        mApp.await("the consents read", () -> mApp.first(Button.class, b -> ((View) b.getParent()).getId() == R.id.btn_save && b.hasOnClickListeners()));
        return mApp.first(SwitchCompat.class, c -> c.getId() == R.id.switch_advertising_lock);
    }

    /** Types into the page's fields (id, text, ...) and taps its save button. */
    private void typeAndSave(Object... fieldsAndTexts) throws Exception {
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            int id = (Integer) fieldsAndTexts[i];
            mApp.await("the field", () -> mApp.first(TextInputWithHint.class, f -> f.getId() == id && f.getEditText() != null)).setText((String) fieldsAndTexts[i + 1]);
        }
        save();
    }

    private void save() throws Exception {
        mApp.await("the save button", () -> {
            View save = mApp.first(View.class, v -> v.getId() == R.id.btn_save);
            return save == null ? null : MenuTest.find(save, Button.class, Button::isEnabled);
        }).performClick();
    }

    /** The action bar's up arrow, back to the account overview. */
    private void back() throws Exception {
        mApp.first(ImageButton.class, v -> v.getParent() instanceof UIToolBar).performClick();
        assertNotNull(mApp.await("the account overview", () -> mApp.first(ListView.class, v -> v.getParent() instanceof ViewMyAccountOverview)));
    }
}
