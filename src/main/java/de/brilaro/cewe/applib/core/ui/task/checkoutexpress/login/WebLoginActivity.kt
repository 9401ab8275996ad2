/*
 * Runs a login flow either in a Chrome custom tab or in an embedded web view, and finishes with a
 * LoginState result. Callers go through launchOrAttachListener, which builds a start intent
 * carrying the parcelable flow and turns the returned data into a LoginState for the listener. The
 * tab is used only when the flow's redirect URI points at the app's own auth-callback deep link. A
 * redirect comes back either as intent data (onCreate or onNewIntent) or from the web view's
 * redirect listener, and both paths end in onReceiveRedirectUri. The flow and the custom-tab flag
 * are saved across recreation so onResume can tell a closed tab from a fresh launch.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.Oauth2AuthorizeWebviewActivityBinding
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.ActivityWithLoginState
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment
import de.brilaro.cewe.applib.core.utils.UtilDrawable
import de.brilaro.dsError.UtilDSError
import saschpe.android.customtabs.CustomTabsHelper

/**************************************************************************
 *  This Class runs a login flow in a custom tab or a web view and
 *  finishes with the resulting login state.
 *
 */

class WebLoginActivity : AppCompatActivity(), ActivityWithLoginState {

    companion object {
        private const val TAG_WEB_LOGIN_ACTIVITY = "WEB_LOGIN_ACTIVITY"

        private const val EXTRA_LOGIN_FLOW = "LOGIN_FLOW"
        private const val EXTRA_IS_CUSTOM_TAB_STARTED = "CUSTOM_TAB_STARTED"

        /**
         * Test of equality of redirect uri (schema & host) and flows internal app deep link
         */
        private fun redirectUriIsDeepLink(context: Context, redirectUri: Uri): Boolean {
            val deepLinkUriStart = "${context.getString(R.string.app_uri_scheme)}://${
                context.getString(R.string.app_uri_host_auth_callback)
            }"
            return redirectUri.toString().startsWith(deepLinkUriStart, true)
        }

        @Throws(InterruptedException::class)
        internal fun makeStartIntent(context: Context, flow: LoginFlow): Intent {
            val intent = Intent(context.applicationContext, WebLoginActivity::class.java)
            intent.putExtra(EXTRA_LOGIN_FLOW, flow)
            return intent
        }

        /**
         * Starts the login activity and delivers its result to the listener
         */
        @Throws(InterruptedException::class)
        fun launchOrAttachListener(
            context: Context,
            flow: LoginFlow,
            listener: (state: LoginState) -> Unit
        ) {
            // The intent is built lazily through the lambda, and the raw result data is decoded by
            // ActivityWithLoginState.getResult before the listener sees it.
            ActivityLauncherFragment.launchSingleIntent(
                context,
                TAG_WEB_LOGIN_ACTIVITY,
                { makeStartIntent(context, flow) },
                { _, data -> listener(ActivityWithLoginState.getResult(data)) }
            )
        }
    }

    private lateinit var mFlow: LoginFlow
    /**
     * Set once the custom tab is opened and restored from saved state; reset only when the tab
     * falls back to the web view.
     */
    private var mIsCustomTabStarted: Boolean = false
    /**
     * True only for a first creation without saved state; it lets the first onResume skip the
     * cancel check and decides whether the web view loads the authorization URI.
     */
    private var mComingFromLaunchIntent: Boolean = false

    /**
     * Receives flow & redirect Uri, runs the flow's login in background and sends
     * a login result, which can be success or cancel.
     */
    private fun onReceiveRedirectUri(flow: LoginFlow, redirectUri: Uri) {
        // The login runs inside the waiting dialog, while finishing is posted to the main thread;
        // an interrupt during login ends as Canceled rather than LoggedIn.
        WaitingDialog.forRunnable(this, true, null) {
            try {
                UtilDSError.handleErrorsOrInterrupt(this) { flow.login(this, redirectUri) }
                main.runNow { finishWithResult(LoginState.LoggedIn) }
            } catch (e: InterruptedException) {
                main.runNow { finishWithResult(LoginState.Canceled) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIController.getInstance(this).setOutsideContext(this)

        // Saved state takes precedence over the launch intent; requireNotNull throws if the
        // activity was started without a flow extra.
        mIsCustomTabStarted = savedInstanceState?.getBoolean(EXTRA_IS_CUSTOM_TAB_STARTED) ?: false
        mFlow = savedInstanceState?.getParcelable<LoginFlow>(EXTRA_LOGIN_FLOW)
            ?: requireNotNull(intent.getParcelableExtra<LoginFlow>(EXTRA_LOGIN_FLOW))

        // A deep-link redirect that creates a new instance goes straight to login, skipping the
        // tab or web view launch.
        val intentData = intent?.data
        if (intentData != null) {
            onReceiveRedirectUri(mFlow, intentData)
            return
        }

        mComingFromLaunchIntent = savedInstanceState == null

        if (redirectUriIsDeepLink(this, mFlow.redirectUri))
            launchChromeCustomTab(mFlow, mComingFromLaunchIntent)
        else
            launchWebView(mFlow, mComingFromLaunchIntent)
    }

    override fun onResume() {
        super.onResume()
        /**
         * Case: Custom Activity was returned without a redirectUri being present.
         * Therefore it must have been canceled or closed.
         */
        if (!mComingFromLaunchIntent && mIsCustomTabStarted && intent?.data == null)
            finishWithResult(LoginState.Canceled)

        mComingFromLaunchIntent = false
    }

    private fun launchChromeCustomTab(flow: LoginFlow, doOpenUri: Boolean) {
        // Because the flag survives recreation, this stops a second tab from opening when the
        // activity is rebuilt.
        if (mIsCustomTabStarted)
            return
        mIsCustomTabStarted = true

        val backDrawable = UtilDrawable.getTintedDrawable(
            this,
            R.drawable.ic_arrow_back_white,
            R.color.actionbar_icon_color
        )

        val backIcon = backDrawable.toBitmap()

        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.cd_main))
        builder.setShowTitle(true)
        builder.setSecondaryToolbarColor(
            ContextCompat.getColor(
                this,
                R.color.actionbar_text_color
            )
        )
        builder.setCloseButtonIcon(backIcon)

        val customTabsIntent = builder.build()
        CustomTabsHelper.openCustomTab(this, customTabsIntent, flow.authorizationUri,
            object : CustomTabsHelper.CustomTabFallback {
                override fun openUri(context: Context, uri: Uri) {
                    // No custom-tab browser was usable, so the flag is cleared to keep onResume
                    // from reading the switch to the web view as a cancel.
                    mIsCustomTabStarted = false
                    launchWebView(flow, doOpenUri)
                }

            })
    }

    private fun launchWebView(flow: LoginFlow, doOpenUri: Boolean) {
        val binding = Oauth2AuthorizeWebviewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        binding.webView.redirectUri = flow.redirectUri
        binding.webView.redirectListener = { redirectUrl -> onReceiveRedirectUri(flow, redirectUrl) }
        binding.webView.cancelErrorListener = { finishWithResult(LoginState.Canceled) }
        // doOpenUri is false after recreation, so the authorization URI is only loaded here on the
        // first creation.
        if (doOpenUri) binding.webView.openUriOnce(flow.authorizationUri, flow.clearCookies)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets onResume see the redirect data and skip the Canceled
        // branch.
        setIntent(intent)
        val intentData = intent?.data
        if (intentData != null)
            onReceiveRedirectUri(
                mFlow,
                intentData
            )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate, which keeps the tab guard and the flow intact
        // across recreation.
        outState.putBoolean(EXTRA_IS_CUSTOM_TAB_STARTED, mIsCustomTabStarted)
        outState.putParcelable(EXTRA_LOGIN_FLOW, mFlow)
    }
}
