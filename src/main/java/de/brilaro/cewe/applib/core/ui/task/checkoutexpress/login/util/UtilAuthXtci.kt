/*
 * Runs the login steps against the XTCI service. These steps find a client strategy exception that
 * carries a token endpoint, request a token by password from it, sign in with the token response,
 * or sign in again with credentials remembered on the cart. The methods that take a Context look
 * up their services from the application through it. Apart from the USE_TEST_C_DISCOUNT_CLIENT
 * switch, the object holds no state of its own. Interruption is declared as InterruptedException,
 * not swallowed.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util

import android.content.Context
import android.net.Uri
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.OAuth2LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests.TokenRequestByPassword
import de.brilaro.cewe.xtci.XTCIException
import de.brilaro.cewe.xtci.XTCIServiceException
import de.brilaro.cewe.xtci.model.ClientStrategyException
import de.brilaro.cewe.xtci.model.User
import de.brilaro.core.concurrent.Interrupt
import std.datasource.DSErr

object UtilAuthXtci {
    /**
     * When true, getClientStrategyExceptionWithConnectTarget returns
     * OAuth2LoginFlow.getTestClientStrategyException() and skips the ordering details.
     */
    var USE_TEST_C_DISCOUNT_CLIENT = false

    @Throws(InterruptedException::class, OAuth2Exception::class, XTCIServiceException::class, XTCIException::class)
    fun loginWithToken(context: Context, tokenResponse: String) {
        val xtciService = AbsApplicationCewe.getXtciService(context)
        xtciService.loginWithToken(null, tokenResponse)

        // additional login check to encapsulate the error type
        if (!xtciService.isSessionValid) {
            xtciService.logout()
            throw OAuth2Exception.fromDSErr(
                DSErr(
                    DSErr.DSErrType.AuthenticationDenied,
                    "Could not login user on XTCI by token"
                )
            )
        }
    }

    /**
     * Performs the auto login with the remembered credentials,
     * if the user was logged in before by using "Remember me".
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun tryAutoLogin(context: Context): Boolean {
        val mXtci = AbsApplicationCewe.getMXtciService(context).xtci
        // An existing session counts as success, so the remembered credentials are not needed.
        if (mXtci.isLoggedIn) {
            return true
        }

        val mCart = AbsApplicationCewe.getMCart(context)

        var login: String? = null
        var password: String? = null

        mCart.rememberedLogin?.let { login = it }
        mCart.rememberedPassword?.let { password = it }

        // A login is attempted only when both a remembered login and a remembered password are
        // present; otherwise the method returns false.
        if (null != login && null != password) {
            try {
                mXtci.login(login, password)
                // Tracking runs only after mXtci.login returned, and a throw from it is handled
                // like a failed login.
                CampaignManager.getInstance(context).track().login(false)
                return true
            } catch (t: Throwable) {
                // When Interrupt.rethrow returns, control falls through to return false.
                Interrupt.rethrow(t)
            }
        }

        return false
    }

    @JvmStatic
    @Throws(InterruptedException::class, XTCIException::class, XTCIServiceException::class)
    fun getClientStrategyExceptionWithConnectTarget(context: Context): ClientStrategyException? {
        if (USE_TEST_C_DISCOUNT_CLIENT) {
            return OAuth2LoginFlow.getTestClientStrategyException()
        }

        // get the first client strategy exception which has a connect target (the token endpoint)
        val xtciService = AbsApplicationCewe.getXtciService(context)
        val csex = xtciService.orderingDetails.content.clientStrategyExceptions
        csex?.clientStrategyExceptions?.let {
            // Picks the first entry whose connectTarget is non-null; a null list or no such entry
            // gives null.
            it.firstOrNull { it.connectTarget != null }?.let {
                return it
            }
        }

        return null
    }

    @JvmStatic
    @Throws(OAuth2Exception::class, InterruptedException::class)
    fun getAccessTokenResponseByPasswordAuth(
        cse: ClientStrategyException,
        user: User
    ): String {
        // appId and appSec pass through Credentials.decrypt before they are used as client id and
        // secret.
        val clientId = Credentials.decrypt(cse.appId)
        val clientSecret = Credentials.decrypt(cse.appSec)
        // Uri.parse needs a non-null connectTarget, which
        // getClientStrategyExceptionWithConnectTarget checks for when it reads the ordering
        // details.
        val tokenEndpoint = Uri.parse(cse.connectTarget)
        val username = user.login.value
        val password = user.pwd.value

        val tokenRequest = TokenRequestByPassword(
            tokenEndpoint,
            clientId,
            clientSecret,
            username,
            password
        )

        // The JSON string from getJSONTokenResponse is returned without parsing.
        return tokenRequest.getJSONTokenResponse()
    }
}
