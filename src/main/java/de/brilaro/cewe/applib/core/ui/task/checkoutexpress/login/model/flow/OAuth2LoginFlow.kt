/*
 * Runs an OAuth2 authorization-code login with a PKCE code verifier, using endpoints and client
 * credentials taken from the XTCI service's ordering details. A flow is built from the first
 * client strategy exception whose connect strategy matches, and the stored app id and secret are
 * decrypted. Callers open authorizationUri, then pass the redirect that comes back to login, which
 * trades the code for a token and hands it to the XTCI login. Each flow keeps one verifier for its
 * whole life, and parcelling carries that verifier along so authorization and token exchange still
 * match.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests.TokenRequestByClientCredentialsInBody
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.UtilAuthXtci
import de.brilaro.cewe.xtci.XTCIException
import de.brilaro.cewe.xtci.XTCIServiceException
import de.brilaro.cewe.xtci.model.ClientStrategyException

/**
 * codeVerifier defaults to a fresh random value on construction, while CREATOR passes the stored
 * one, so a restored flow still matches the code_challenge it already sent.
 */
data class OAuth2LoginFlow(
    private val oAuth2TargetUri: Uri,
    private val tokenEndpoint: Uri,
    private val clientId: String,
    private val clientSecret: String,

    private val codeVerifier: String = randomVerifier(),

    override val clearCookies: Boolean
) : LoginFlow {
    companion object {

        /**
         * Only used as the constructor default, so each newly built flow draws its own verifier.
         */
        fun randomVerifier(): String {
            // 64 random bytes
            return LoginFlow.urlSafeBase64RandomBytes(64)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<OAuth2LoginFlow> = object : Parcelable.Creator<OAuth2LoginFlow> {
            // Reads fields in exactly the order writeToParcel writes them, and each !! throws if a
            // value comes back null. clearCookies is rebuilt from the 1/0 int.
            override fun createFromParcel(parcel: Parcel): OAuth2LoginFlow {
                return OAuth2LoginFlow(
                    oAuth2TargetUri = parcel.readParcelable(OAuth2LoginFlow::class.java.classLoader)!!,
                    tokenEndpoint = parcel.readParcelable(OAuth2LoginFlow::class.java.classLoader)!!,
                    clientId = parcel.readString()!!,
                    clientSecret = parcel.readString()!!,
                    codeVerifier = parcel.readString()!!,
                    clearCookies = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<OAuth2LoginFlow?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Fetches the ordering details on every call, and service failures or interruption
         * propagate. Returns null when the details carry no strategy exception list or no entry
         * has the matching connect strategy.
         */
        @Throws(XTCIException::class, XTCIServiceException::class, InterruptedException::class)
        fun tryCreateFromOrderingDetails(
            context: Context,
            clearCookies: Boolean
        ): OAuth2LoginFlow? {
            val xtciService = AbsApplicationCewe.getXtciService(context)
            val details = xtciService.orderingDetails
            return details.content
                .clientStrategyExceptions
                ?.clientStrategyExceptions
                ?.find { it.connectStrategy == "cdiscount-oauth2" }
                ?.let { OAuth2LoginFlow.ofClientStrategyException(it, clearCookies) }
        }

        /**
         * userinsertTarget becomes the authorization target and connectTarget the token endpoint.
         * The encrypted app id and secret are decrypted into client credentials, and the verifier
         * is left to its random default.
         */
        private fun ofClientStrategyException(
            clientStrategyException: ClientStrategyException,
            clearCookies: Boolean
        ): OAuth2LoginFlow {
            val userinsertTarget = clientStrategyException.userinsertTarget
            val userinsertUri = Uri.parse(userinsertTarget)
            val connectTarget = clientStrategyException.connectTarget
            val connectUri = Uri.parse(connectTarget)
            val clientId = Credentials.decrypt(clientStrategyException.appId)
            val clientSecret = Credentials.decrypt(clientStrategyException.appSec)
            return OAuth2LoginFlow(
                oAuth2TargetUri = userinsertUri,
                tokenEndpoint = connectUri,
                clientId = clientId,
                clientSecret = clientSecret,
                clearCookies = clearCookies
            )
        }

        /**
         * Builds a fixed strategy exception whose connect strategy equals the one
         * tryCreateFromOrderingDetails searches for. Its appId and appSec are in the encrypted
         * form that Credentials.decrypt expects.
         */
        fun getTestClientStrategyException(): ClientStrategyException {
            return ClientStrategyException().apply {
                appId = """61-22-180-168-15-167-83-248-143-48-152-141-122-13-190-14-253-178-51-49-25-86-169-44-45-163-190-58-71-95-8-143-77-159-63-58-105-255-235-61"""
                appSec = """221-66-2-142-36-60-71-17-63-222-174-146-99-47-41-98-144-226-128-162-71-224-226-114-150-236-7-65-164-178-141-25-10-154-163-34-70-169-180-209-218-250-40-192-81-221-21-65"""
                connectStrategy = """cdiscount-oauth2"""
                connectTarget = """https://auth.shop.example/v1/token"""
                logindataEditing = "0"
                myAccountStrategy = """goto_url"""
                myAccountTarget = """https://auth.shop.example/v1/authorize?response_type=code&redirect_uri=https://sso.photos.example/web/85044143/ssoRedirect.do&scope=user_profile+user_profile.address+user_profile.phone+user_profile.birthdate&state=comingFromHPSrandom"""
                passwordStrategy = """goto_url"""
                passwordTarget = """https://account.shop.example/Account/LostPassWord.aspx?"""
                showAgbCheckbox = "1"
                userinsertStrategy = """goto_url"""
                userinsertTarget =
                    """https://auth.shop.example/v1/authorize?response_type=code&redirect_uri=https://sso.photos.example/web/85044143/ssoRedirect.do&scope=user_profile+user_profile.address+user_profile.phone+user_profile.birthdate&state=comingFromHPSrandom"""
            }
        }
    }


    /**
     * Taken from the target's own query and sent back in the token request. It falls back to an
     * empty string when the target has no state parameter.
     */
    private val state get() = oAuth2TargetUri.getQueryParameter("state") ?: ""

    /**
     * Read from the target's query rather than stored. A target without redirect_uri throws
     * NullPointerException whenever this is read, including inside login.
     */
    override val redirectUri
        get() = Uri.parse(oAuth2TargetUri.getQueryParameter("redirect_uri") ?: throw NullPointerException())

    /**
     * Appends to the parameters already in the target. For example,
     * ...authorize?response_type=code&state=X becomes
     * ...&state=X&client_id=<id>&code_challenge=<hash>&code_challenge_method=S256.
     */
    override val authorizationUri: Uri
        get() = oAuth2TargetUri.buildUpon()
            .appendQueryParameter("client_id", clientId)
            // PKCE code challenge derived from the verifier
            .appendQueryParameter("code_challenge", LoginFlow.urlSafeBase64SHA256(codeVerifier))
            .appendQueryParameter("code_challenge_method", "S256")
            .build()

    @Throws(InterruptedException::class, OAuth2Exception::class, XTCIServiceException::class, XTCIException::class)
    override fun login(context: Context, redirectUri: Uri) {
        OAuth2Exception.handleRedirectUri(redirectUri)

        // A redirect that lacks a code parameter fails here with OAuth2Exception rather than
        // reaching the token endpoint.
        val code = (redirectUri.getQueryParameter("code")
            ?: throw OAuth2Exception("invalid redirect uri $redirectUri"))

        // this.redirectUri is the property derived from the target, not the login parameter, so
        // the token request repeats the redirect_uri used for authorization. The verifier sent is
        // the one whose hash went into code_challenge.
        val jsonTokenResponse = TokenRequestByClientCredentialsInBody(
            endpoint = tokenEndpoint,
            clientId = clientId,
            clientSecret = clientSecret,
            redirectUri = this.redirectUri,

            authCode = code,
            state = this.state,
            codeVerifier = codeVerifier
        ).getJSONTokenResponse()

        // Nothing is returned, and a failed token login surfaces only as one of the declared
        // exceptions.
        UtilAuthXtci.loginWithToken(context, jsonTokenResponse)
    }

    override fun describeContents() = 0

    /**
     * Order must stay in step with createFromParcel, and clearCookies is written as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(oAuth2TargetUri, flags)
        parcel.writeParcelable(tokenEndpoint, flags)
        parcel.writeString(clientId)
        parcel.writeString(clientSecret)
        parcel.writeString(codeVerifier)
        parcel.writeInt(if (clearCookies) 1 else 0)
    }
}
