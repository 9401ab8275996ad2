package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.account.sso.connect.CMPSSOLogin;
import de.brilaro.cewe.cmp2.account.sso.session.CMPXTCILogin;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.slf4j.LoggerFactory;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSAuthenticationToken;

/**
 * The user's online photo storage (the cloud photo API, see {@link DataSourceCeweMyPhotos}): its
 * albums and photo events. The login is made with the account's mail address and password, or
 * through an order service (XTCI) session that is connected with the account; the login is kept
 * in the auth cache (a refresh token, never the password), so that the next start logs in without
 * asking. The cloud knows the app by its client data: the access key (the system property
 * {@value #API_KEY_PROPERTY}, else the app's package name), the app's name and version, the
 * device and the trading partner (the key account of the order service).
 */
public class SourceCWCloud extends BaseSource<SourceCWCloud.Cloud> {

    /** The id of the source in the source manager. */
    public static final String ID = "SourceCWCloud";

    /** The system property that names the access key of the app at the cloud API. */
    public static final String API_KEY_PROPERTY = "cmp.apiAccessKey";

    /** The partner sign-in provider of the order service at the cloud API. */
    public static final String SSO_PROVIDER = "xtci";

    private static volatile List<CMPTradingPartner> sTradingPartners;
    private static final Map<String, JSONObject> sXtciSessions = new HashMap<>();
    /** The credentials of the last password login, for connecting order service sessions. */
    private static volatile String[] sCredentials;

    /**
     * The kinds of interactive authentication.
     */
    public enum DlgType {
        /** The user types mail address and password of the account. */
        LOGIN
    }

    /**
     * What an authentication accepts.
     */
    public static final class AuthOptions {
        private final boolean mAcceptUploadOnlySession;

        private AuthOptions(Builder builder) {
            mAcceptUploadOnlySession = builder.mAcceptUploadOnlySession;
        }

        /** @return whether a session that may only upload (e.g. of an order) will do */
        public boolean isAcceptUploadOnlySession() {
            return mAcceptUploadOnlySession;
        }

        public static class Builder {
            private boolean mAcceptUploadOnlySession;

            public Builder setAcceptUploadOnlySession(boolean accept) {
                mAcceptUploadOnlySession = accept;
                return this;
            }

            public AuthOptions build() {
                return new AuthOptions(this);
            }
        }
    }

    /**
     * Makes the view of an interactive authentication.
     */
    public interface LoginViewCreator {
        ViewCmpLogin create(DlgType type);
    }

    /**
     * The data source of the cloud, which lets the source log in.
     */
    public static class Cloud extends DataSourceCeweMyPhotos {

        Result<DSAuthenticationToken.AuthDataToken, DSErr> loginWithPassword(String login, String password, Map<String, String> clientData) {
            return updateRootAuthentication(login, password, clientData).ifOk(token -> updateAuthentication(token, false));
        }

        Result<DSAuthenticationToken.AuthDataToken, DSErr> restore(DSAuthenticationToken.AuthDataToken token) {
            return updateAuthentication(token, true);
        }

        Result<DSAuthenticationToken.AuthDataToken, DSErr> keep(DSAuthenticationToken.AuthDataToken token) {
            return updateAuthentication(token, false);
        }

        boolean hasSession() {
            return getApi() != null && getApi().getSession() != null
                    && getApi().getSession().getSession().getValidUntil() > System.currentTimeMillis();
        }
    }

    public SourceCWCloud() {
        super(ID, new Cloud());
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    @Override
    public int getTitleStringId() {
        return R.string.startscreen_more_page_cmp_title;
    }

    @Override
    public int getDescriptionStringId() {
        return R.string.startscreen_more_page_cmp_infoText;
    }

    @Override
    public int getPreviewIconId() {
        return android.R.drawable.ic_menu_gallery;
    }

    /**
     * Logs in with the kept login, else asks the user.
     */
    @Override
    public Task<Void> login(ContextProvider contextProvider) {
        return Task.create(Exec.inBackground(), () -> {
            try {
                if (isLoggedIn(contextProvider, true)) {
                    return loggedIn();
                }
                final AuthOptions.Builder options = new AuthOptions.Builder();
                final Result<CMPSession, DSErr> session = authenticate(contextProvider.getContext(), getDataSource(), DlgType.LOGIN,
                        null, null, null, getFullscreenViewCmpLoginCreator(contextProvider.getContext(), options), options);
                return session.hasErr() ? AsyncErr.<Void>failed(session.getErr()) : loggedIn();
            } catch (InterruptedException e) {
                return Result.<Void, AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
            }
        });
    }

    /**
     * @param restore whether a kept login is restored when there is no session
     * @return whether the source has a valid session (then), in the background
     */
    public Task<Boolean> isOnline(ContextProvider contextProvider, boolean restore) {
        return Task.create(Exec.inBackground(), () -> {
            try {
                return Result.<Boolean, AsyncErr>ok(isLoggedIn(contextProvider, restore));
            } catch (InterruptedException e) {
                return Result.<Boolean, AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
            }
        });
    }

    private boolean isLoggedIn(ContextProvider contextProvider, boolean restore) throws InterruptedException {
        if (getDataSource().hasSession()) {
            return true;
        }
        if (!restore) {
            return false;
        }
        final DSAuthenticationToken.AuthDataToken kept = readToken(contextProvider.getAuthCache().get(ID));
        if (kept == null) {
            return false;
        }
        final Result<DSAuthenticationToken.AuthDataToken, DSErr> restored = getDataSource().restore(kept);
        if (restored.hasErr()) {
            if (restored.getErr().getType() == DSErr.DSErrType.AuthenticationDenied
                    || restored.getErr().getType() == DSErr.DSErrType.PermissionDenied) {
                contextProvider.getAuthCache().remove(ID);
            }
            return false;
        }
        return true;
    }

    /**
     * Logs in with the session answer of a partner sign-in (see
     * {@link #getCMPRefreshTokenViaXTCISession}); its refresh token is kept for later logins.
     */
    public Result<DSAuthenticationToken.AuthDataToken, DSErr> authenticate(Context context, JSONObject session) throws InterruptedException {
        final Map<String, String> clientData = clientData(context);
        getDataSource().setAPIIfNull(createApi(clientData));
        final Result<DSAuthenticationToken.AuthDataToken, DSErr> result = getDataSource().updateRootAuthentication(session, clientData);
        if (result.isOk()) {
            final CMPSession parsed = getDataSource().getApi().getSession();
            if (parsed.getRefreshToken() != null && parsed.getUser() != null) {
                keepLogin(context, getDataSource(), parsed.getUser().getLogin(), clientData);
            }
        }
        return result;
    }

    /**
     * Logs in to the cloud: with login and password when both are given and right, else by asking
     * the user in the view the creator makes (shown full screen); the user may cancel. With an
     * order service session given, the account is connected with it after the login. Blocks; not
     * to be called on the main thread.
     *
     * @return the session, or the error of the login (AuthenticationDenied when cancelled)
     */
    public static Result<CMPSession, DSErr> authenticate(Context context, DataSourceCeweMyPhotos dataSource, DlgType type,
                                                         String login, String password, String xtciSession,
                                                         LoginViewCreator creator, AuthOptions.Builder options) throws InterruptedException {
        final AuthOptions authOptions = (options != null ? options : new AuthOptions.Builder()).build();
        final Map<String, String> clientData = clientData(context);
        if (login != null && password != null) {
            final Result<CMPSession, DSErr> session = loginWithPassword(context, dataSource, login, password, clientData, authOptions);
            if (session.isOk()) {
                connect(dataSource, xtciSession);
                return session;
            }
        }
        final Task.SettableTask<CMPSession> result = Task.SettableTask.create();
        main.run(() -> showLogin(context, dataSource, creator.create(type), login, clientData, authOptions, result));
        final Result<CMPSession, AsyncErr> done = result.await();
        if (done.hasErr()) {
            return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, "the login to the cloud was cancelled"));
        }
        connect(dataSource, xtciSession);
        return Result.ok(done.get());
    }

    private static void showLogin(Context context, DataSourceCeweMyPhotos dataSource, ViewCmpLogin view, String login,
                                  Map<String, String> clientData, AuthOptions options, Task.SettableTask<CMPSession> result) {
        if (login != null) {
            view.mLogin.setText(login);
        }
        final FullscreenDialogBuilder builder = UtilDialog.createFullscreen(UIController.getInstance(context), view,
                context.getString(R.string.cmp_advertisement_title));
        builder.setBackButtonListener(d -> result.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "login cancelled"))));
        final Dialog dialog = builder.create().show();
        view.mSubmit.setOnClickListener(v -> {
            view.mSubmit.setEnabled(false);
            view.mError.setVisibility(View.GONE);
            final String typedLogin = view.mLogin.getText().toString().trim();
            final String typedPassword = view.mPassword.getText().toString();
            Forked.fork(() -> {
                final Result<CMPSession, DSErr> session = loginWithPassword(context, dataSource, typedLogin, typedPassword, clientData, options);
                main.run(() -> {
                    view.mSubmit.setEnabled(true);
                    if (session.isOk()) {
                        result.set(Result.ok(session.get()));
                        dialog.dismiss();
                    } else {
                        view.mError.setVisibility(View.VISIBLE);
                    }
                });
            });
        });
    }

    private static Result<CMPSession, DSErr> loginWithPassword(Context context, DataSourceCeweMyPhotos dataSource, String login,
                                                               String password, Map<String, String> clientData, AuthOptions options) {
        if (!(dataSource instanceof Cloud)) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "not the cloud source's data source: " + dataSource));
        }
        final Cloud cloud = (Cloud) dataSource;
        final Result<DSAuthenticationToken.AuthDataToken, DSErr> token = cloud.loginWithPassword(login, password, clientData);
        if (token.hasErr()) {
            return Result.err(token.getErr());
        }
        final CMPSession session = cloud.getApi().getSession();
        if (session.getSession().isUploadOnly() && !options.isAcceptUploadOnlySession()) {
            cloud.logout();
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "the account may only upload"));
        }
        sCredentials = new String[]{login, password};
        new AuthContextProvider(context).getAuthCache().put(ID, writeToken(token.get()));
        return Result.ok(session);
    }

    /**
     * Keeps the refresh token of the data source's session as the login of the account.
     */
    private static void keepLogin(Context context, Cloud cloud, String login, Map<String, String> clientData) {
        final DSAuthenticationToken.AuthDataTokenBuilder builder = new DSAuthenticationToken.AuthDataTokenBuilder();
        for (Map.Entry<String, String> entry : clientData.entrySet()) {
            builder.put(entry.getKey(), entry.getValue());
        }
        builder.put("AUTH_TOKEN", login + "|" + cloud.getApi().getSession().getRefreshToken().getId());
        final DSAuthenticationToken.AuthDataToken token = builder.create();
        cloud.keep(token);
        new AuthContextProvider(context).getAuthCache().put(ID, writeToken(token));
    }

    private static String writeToken(DSAuthenticationToken.AuthDataToken token) {
        return new org.json.JSONObject(token.getValues()).toString();
    }

    /**
     * @return the kept login, or null when none is kept or it can't be read
     */
    private static DSAuthenticationToken.AuthDataToken readToken(String kept) {
        if (kept == null) {
            return null;
        }
        try {
            final org.json.JSONObject json = new org.json.JSONObject(kept);
            final DSAuthenticationToken.AuthDataTokenBuilder builder = new DSAuthenticationToken.AuthDataTokenBuilder();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                builder.put(key, json.isNull(key) ? null : json.getString(key));
            }
            return builder.create();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the view of a login: mail address and password, with a note when they are wrong
     */
    public static LoginViewCreator getFullscreenViewCmpLoginCreator(Context context, AuthOptions.Builder options) {
        return type -> new ViewCmpLogin(context);
    }

    /**
     * The login form: mail address, password, the login button and the note shown when the login
     * fails.
     */
    public static class ViewCmpLogin extends LinearLayout {
        final EditText mLogin;
        final EditText mPassword;
        final TextView mError;
        final Button mSubmit;

        public ViewCmpLogin(Context context) {
            super(context);
            setOrientation(VERTICAL);
            final int padding = UIProperties.GetPadding();
            setPadding(padding, padding, padding, padding);
            mLogin = field(R.string.form_register_entermail, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mPassword = field(R.string.filepicker_smb_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mError = new TextView(context);
            mError.setText(R.string.form_login_user_password_invalid);
            mError.setVisibility(GONE);
            addView(mError);
            mSubmit = new Button(context);
            mSubmit.setText(android.R.string.ok);
            addView(mSubmit);
        }

        private EditText field(int hintId, int inputType) {
            final EditText field = new EditText(getContext());
            field.setHint(hintId);
            field.setSingleLine(true);
            field.setInputType(inputType);
            addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return field;
        }
    }

    /**
     * @return the trading partners that offer the cloud, read once a run; null while they are
     *         not read (on the main thread they are read in the background meanwhile) or can't be
     */
    public static List<CMPTradingPartner> getTradingPartnersList(Context context) {
        final List<CMPTradingPartner> known = sTradingPartners;
        if (known != null || main.isMain()) {
            if (known == null) {
                Forked.fork(() -> readTradingPartners(context));
            }
            return known;
        }
        return readTradingPartners(context);
    }

    private static List<CMPTradingPartner> readTradingPartners(Context context) {
        final Result<List<CMPTradingPartner>, Err> partners = new API(apiKey(context), appVersion(context)).tradingPartners.get();
        if (partners.hasErr()) {
            LoggerFactory.getLogger(SourceCWCloud.class).warn("the cloud's trading partners can't be read: {}", partners.getErr());
            return null;
        }
        sTradingPartners = Collections.unmodifiableList(partners.get());
        return sTradingPartners;
    }

    /**
     * @return whether the order service session is connected with a cloud account, so that it
     *         signs in to the cloud
     */
    public static boolean isUserConnectedViaXTCISession(Context context, String xtciSession) throws InterruptedException {
        return signInWithXtciSession(context, xtciSession) != null;
    }

    /**
     * @return the cloud session (with a refresh token for this device) of the account that the
     *         order service session is connected with; null when it is connected with none
     */
    public static JSONObject getCMPRefreshTokenViaXTCISession(Context context, String xtciSession) throws InterruptedException {
        synchronized (sXtciSessions) {
            final JSONObject known = sXtciSessions.remove(xtciSession);
            if (known != null) {
                return known;
            }
        }
        return signInWithXtciSession(context, xtciSession);
    }

    private static JSONObject signInWithXtciSession(Context context, String xtciSession) throws InterruptedException {
        if (xtciSession == null) {
            return null;
        }
        final Map<String, String> clientData = clientData(context);
        final Result<CMPSession, Err> session = createApi(clientData).account.sso.session(SSO_PROVIDER)
                .post(new CMPXTCILogin(xtciSession, clientData.get("AUTH_DEVICE_NAME"), true));
        if (session.hasErr()) {
            LoggerFactory.getLogger(SourceCWCloud.class).info("no cloud account for the order session: {}", session.getErr());
            return null;
        }
        synchronized (sXtciSessions) {
            sXtciSessions.put(xtciSession, session.get().getRawJSON());
        }
        return session.get().getRawJSON();
    }

    /**
     * Connects the cloud account of the last password login with the order service's current
     * session, in the background; a failure is only logged.
     */
    public static void connectToXTCI_ff(Context context) {
        Forked.fork(() -> {
            try {
                final String xtciSession = AbsApplicationCewe.getXtciService(context).getSessionId();
                final Optional<ISourceManager.ISource> source = SM.get().getSourceBySourceId(ID);
                if (source.isPresent()) {
                    connect((DataSourceCeweMyPhotos) source.get().getDataSource(), xtciSession);
                }
            } catch (InterruptedException e) {
                // the app ends
            }
        });
    }

    private static void connect(DataSourceCeweMyPhotos dataSource, String xtciSession) {
        final String[] credentials = sCredentials;
        if (xtciSession == null || credentials == null || dataSource.getApi() == null) {
            return;
        }
        final Result<?, DSErr> connected = CompatSession.mapErr(new API(dataSource.getApi()).account.sso.connect(SSO_PROVIDER)
                .post(new CMPSSOLogin(credentials[0], credentials[1], xtciSession)));
        if (connected.hasErr()) {
            LoggerFactory.getLogger(SourceCWCloud.class).warn("the cloud account is not connected with the order session: {}", connected.getErr());
        }
    }

    private static API createApi(Map<String, String> clientData) {
        final API api = new API(clientData.get("AUTH_API_KEY"), clientData.get("AUTH_VERSION"));
        api.setClient(new Client(clientData.get("AUTH_API_KEY"), clientData.get("AUTH_LOCALIZED_CLIENT_NAME"),
                CWVersion.parse(clientData.get("AUTH_VERSION")), clientData.get("AUTH_DEVICE_NAME"),
                Integer.parseInt(clientData.get("AUTH_TRADING_PARTNER_ID"))));
        return api;
    }

    /**
     * @return what the cloud knows the app by (see the class comment)
     */
    static Map<String, String> clientData(Context context) throws InterruptedException {
        final Map<String, String> data = new HashMap<>();
        data.put("AUTH_API_KEY", apiKey(context));
        data.put("AUTH_LOCALIZED_CLIENT_NAME", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        data.put("AUTH_VERSION", appVersion(context));
        data.put("AUTH_DEVICE_NAME", Build.MANUFACTURER + " " + Build.MODEL);
        data.put("AUTH_TRADING_PARTNER_ID", String.valueOf(AbsApplicationCewe.getXtciService(context).getClientData().getKeyaccountId()));
        return data;
    }

    private static String apiKey(Context context) {
        return System.getProperty(API_KEY_PROPERTY, context.getPackageName());
    }

    /**
     * @return the numbers of the app's version name ("2.3.1-beta" gives "2.3.1"); "0" without one
     */
    private static String appVersion(Context context) {
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        final String digits = name == null ? "" : name.replaceAll("[^0-9.].*$", "").replaceAll("\\.+$", "");
        return digits.isEmpty() ? "0" : digits;
    }
}
