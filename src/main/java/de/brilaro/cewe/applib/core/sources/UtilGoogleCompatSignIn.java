/*
 * Obtains a Google server auth code for a data-source OAuth2 client by first finding the user's
 * Google account name and then asking GoogleAuthUtil for a code scoped to that client. getAuthCode
 * finds the account through Google Sign-In when Play Services report success, and through the
 * system account chooser otherwise. Both paths block on UtilsAndroid.waitForActivity, which is why
 * InterruptedException appears in every throwing method's signature. The account name becomes a
 * com.google Account, and the code request is retried, or recovered through a permission activity.
 * createAuthCodeURL wraps a finished code into a fixed URL.
 */
package de.brilaro.cewe.applib.core.sources;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import de.brilaro.android.core.fragment.ActivityLaunchFailedException;
import de.brilaro.android.core.utils.UtilsAndroid;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Panic;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

@Deprecated
public class UtilGoogleCompatSignIn {
    /**
     * Request codes handed to waitForActivity, one per launched activity: the sign-in screen, the
     * account chooser and the recovery screen for user-recoverable auth errors.
     */
    public static final int REQUEST_SIGN_IN = 9001;
    public static final int REQUEST_ACCOUNT_PICKER = 9002;
    public static final int REQUEST_PERMISSIONS = 9003;

    /**
     * Runs the Google Sign-In activity, requesting the Photos Library read-only scope plus email,
     * and returns the e-mail of the chosen account. A failed launch whose result carries a
     * DEVELOPER_ERROR status becomes InvalidClientException; any other launch failure is rethrown
     * unchanged.
     */
    private static String getLoginNameByGoogleSignIn(Context context) throws InterruptedException, InvalidClientException, ActivityLaunchFailedException {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestScopes(new Scope("https://www.googleapis.com/auth/photoslibrary.readonly"));
        builder.requestEmail();
        GoogleSignInClient client = GoogleSignIn.getClient(context, builder.build());
        Intent intent = client.getSignInIntent();
        try {
            intent = UtilsAndroid.waitForActivity(context, intent, REQUEST_SIGN_IN);
            client.signOut();
            return GoogleSignIn.getSignedInAccountFromIntent(intent).getResult()
                    .getEmail();
        } catch (ActivityLaunchFailedException e) {
            // The failed launch's result intent is parsed as a sign-in result, and getException
            // yields the ApiException that holds the status code.
            ApiException ae = (ApiException) GoogleSignIn.getSignedInAccountFromIntent(e.getData())
                    .getException();
            if (ae != null && ae.getStatusCode() == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                throw new InvalidClientException("Android OAuth Client is not registered at console.developers.google.com", e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Unchecked, since it extends IllegalStateException, yet still named in throws clauses; raised
     * when Google does not accept the app's OAuth client.
     */
    public static class InvalidClientException extends IllegalStateException {
        public InvalidClientException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other code is logged with its readable error
     * string and reported as false, so getAuthCode falls back to the account chooser.
     */
    private static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(context);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }

        Logger log = LoggerFactory.getLogger(UtilGoogleCompatSignIn.class);
        log.warn("Could not sign in with Google Play Services. Using local Account Picker. Error Code: " +
                GoogleApiAvailability.getInstance().getErrorString(code));

        return false;
    }

    /**
     * Opens the system account chooser, limited to com.google accounts and always prompting, then
     * reads the chosen name from KEY_ACCOUNT_NAME in the result intent.
     */
    private static String getLoginNameByAccountPicker(Context context) throws InterruptedException, ActivityLaunchFailedException {
        Intent intent = AccountManager
                .newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null,
                        null, null, null);
        intent = UtilsAndroid.waitForActivity(context, intent, REQUEST_ACCOUNT_PICKER);
        return intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    }

    /**
     * Returns either the server auth code from GoogleAuthUtil or, after a recovery activity, the
     * authtoken extra that activity returned. A GoogleAuthException whose message names
     * INVALID_AUDIENCE becomes InvalidClientException; any other auth failure surfaces as
     * InterruptedException.
     */
    public static String getAuthCode(Context context, DSAuthenticationOAuth2.Client client, String scope) throws InterruptedException, IOException, InvalidClientException, ActivityLaunchFailedException {
        String accountName;
        if (isGooglePlayServicesAvailable(context)) {
            accountName = getLoginNameByGoogleSignIn(context);
        } else {
            accountName = getLoginNameByAccountPicker(context);
        }

        Account account = new Account(accountName, "com.google");

        String code = "";
        // count is raised before each attempt, and the loop throws once it reaches 3. The first
        // attempt runs at count 1 and the second at count 2; a third pass throws, so the code is
        // requested at most twice.
        int count = 0;
        while (code.isEmpty()) {
            if (++count >= 3) {
                throw new IOException("endless loop");
            }
            try {
                // This scope form asks for a one-time server auth code for the given client id and
                // API scope, rather than an access token for the device.
                String scopeString = "oauth2:server:client_id:" + client.getId() + ":api_scope:" + scope;
                code = GoogleAuthUtil.getToken(context, account, scopeString);
                // Clearing the value from GoogleAuthUtil's cache keeps a later call from handing
                // back the same code again.
                GoogleAuthUtil.clearToken(context, code);
                if (code.isEmpty()) {
                    Logger log = LoggerFactory.getLogger(UtilGoogleCompatSignIn.class);
                    log.error("Authcode is empty, but no exception happened!");
                }
            } catch (UserRecoverableAuthException exception) {
                // Caught before GoogleAuthException, its superclass. The user is shown the
                // recovery intent; if that yields no authtoken extra, the loop retries getToken,
                // still bounded by count.
                Logger log = LoggerFactory.getLogger(UtilGoogleCompatSignIn.class);
                log.error("Authentication failed, but should be recoverable.", exception);
                Intent recover = exception.getIntent();
                Intent data = UtilsAndroid.waitForActivity(context, recover, REQUEST_PERMISSIONS);
                String authToken = data != null ? data.getStringExtra("authtoken") : null;
                if (authToken != null) {
                    return authToken;
                }
            } catch (GoogleAuthException exception) {
                Logger log = LoggerFactory.getLogger(UtilGoogleCompatSignIn.class);
                log.error("Authentication failed.", exception);
                if (exception.getMessage().contains("INVALID_AUDIENCE")) {
                    throw new InvalidClientException("Android OAuth Client is not registered at console.developers.google.com", exception);
                }
                throw new InterruptedException();
            }
        }
        return code;
    }

    /**
     * Appends the code unchanged as the code query parameter of a constant URL; a
     * MalformedURLException is rethrown as Panic.
     */
    public static URL createAuthCodeURL(String code) {
        try {
            return new URL("https://www.photo-shop.example?code=" + code);
        } catch (MalformedURLException e) {
            throw new Panic("broken auth url", e);
        }
    }


}
