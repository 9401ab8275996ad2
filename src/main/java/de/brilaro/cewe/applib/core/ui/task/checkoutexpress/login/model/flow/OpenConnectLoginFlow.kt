/*
 * Builds an OpenID Connect login flow from the ordering details and finishes the login once the
 * redirect arrives. tryCreateFromOrderingDetails picks the first client strategy exception with
 * the matching connect strategy and turns its user insert target and decrypted app id into a flow.
 * The flow appends client_id and nonce to that target to get the authorization uri, and reads the
 * expected redirect uri from the target's own redirect_uri parameter. login packs the redirect's
 * query parameters as JSON for UtilAuthXtci.loginWithToken.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.core.net.toUri

import com.google.gson.Gson

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.UtilAuthXtci
import de.brilaro.cewe.xtci.XTCIException
import de.brilaro.cewe.xtci.XTCIServiceException
import de.brilaro.cewe.xtci.model.ClientStrategyException
import de.brilaro.cewe.xtci.model.ClientStrategyExceptions

/**
 * Login flow for the OpenID Connect client strategy of the ordering details.
 * The authorization uri is the target uri extended by client_id and nonce.
 *
 * @param openConnectTargetUri user insert target of the matching client strategy exception
 * @param clientId decrypted app id of the matching client strategy exception
 * @param nonce nonce appended to the authorization uri
 * @param clearCookies whether cookies are cleared during the login process
 */
data class OpenConnectLoginFlow(
    private val openConnectTargetUri: Uri,
    private val clientId: String,
    private val nonce: String = randomNonce(),
    override val clearCookies: Boolean
) : LoginFlow {

    /**
     * Derived from the target on each read, not stored; the !! throws a NullPointerException when
     * the target has no redirect_uri parameter.
     */
    override val redirectUri: Uri
        get() = openConnectTargetUri.getQueryParameter("redirect_uri")!!.toUri()

    /**
     * The nonce is fixed at construction, so every read gives the same uri, also after parceling;
     * for example ...?scope=openid becomes ...?scope=openid&client_id=<id>&nonce=<nonce>.
     */
    override val authorizationUri: Uri
        get() = openConnectTargetUri.buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("nonce", nonce).build()

    @Throws(InterruptedException::class, OAuth2Exception::class, XTCIServiceException::class, XTCIException::class)
    override fun login(context: Context, redirectUri: Uri) {

        // Pass all query parameters of the redirect as JSON object
        val queryParameters = redirectUri.queryParameterNames.associateWith { redirectUri.getQueryParameter(it) }
        // Example: a redirect ending in ?id_token=abc&state=xyz gives
        // {"id_token":"abc","state":"xyz"}, and a repeated name keeps only its first value; the
        // redirectUri argument is used here, not the property.
        val loginData = Gson().toJson(queryParameters)

        UtilAuthXtci.loginWithToken(context, loginData)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in CREATOR: uri, client id, nonce, then clearCookies
     * as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(openConnectTargetUri, flags)
        parcel.writeString(clientId)
        parcel.writeString(nonce)
        parcel.writeInt(if (clearCookies) 1 else 0)
    }

    companion object {

        /**
         * take(32) caps the nonce at 32 characters.
         */
        private fun randomNonce(): String = LoginFlow.urlSafeBase64RandomBytes(32).take(32)

        @Throws(XTCIException::class, XTCIServiceException::class, InterruptedException::class)
        fun tryCreateFromOrderingDetails(context: Context, clearCookies: Boolean): OpenConnectLoginFlow? {

            val orderingDetails = AbsApplicationCewe.getXtciService(context).orderingDetails

            val clientStrategyExceptions: ClientStrategyExceptions =
                orderingDetails.content.clientStrategyExceptions ?: return null

            // Null when the list itself is missing or no entry carries the matching connect
            // strategy; with several matches the first wins.
            val clientStrategyException = clientStrategyExceptions.clientStrategyExceptions
                ?.firstOrNull { it.connectStrategy == "fnac-openconnect" }

            return clientStrategyException?.let { ofClientStrategyException(it, clearCookies) }
        }

        private fun ofClientStrategyException(
            clientStrategyException: ClientStrategyException, clearCookies: Boolean
        ): OpenConnectLoginFlow {
            val openConnectTargetUri = clientStrategyException.userinsertTarget.toUri()
            // The app id goes through Credentials.decrypt before use as client_id; the nonce is
            // left to its default, so each created flow gets a fresh one.
            val clientId = Credentials.decrypt(clientStrategyException.appId)
            return OpenConnectLoginFlow(openConnectTargetUri, clientId, clearCookies = clearCookies)
        }

        /**
         * Builds a fixed entry whose connect strategy equals the one tryCreateFromOrderingDetails
         * searches for.
         */
        fun getTestClientStrategyException() = ClientStrategyException().apply {
            appId = "<APP_ID>"
            appSec = "<APP_SECRET>"
            connectStrategy = "fnac-openconnect"
            connectTarget = "https://secure.retailer.example/identity/server/connect/token"
            logindataEditing = "0"
            myAccountStrategy = "default"
            myAccountTarget = null
            passwordStrategy = "goto_url"
            passwordTarget = "https://secure.retailer.example/account/reset-password"
            showAgbCheckbox = "1"
            userinsertStrategy = "goto_url"
            userinsertTarget =
                "https://secure.retailer.example/identity/server/connect/authorize?response_type=id_token&amp;response_mode=form_post&amp;scope=openid+profile+email+phone+address&amp;redirect_uri=https://test.photoservice.example/web/85018455/ssoRedirect.do&amp;state=comingFromHPS9efee761303aac36dccf71c0286332eb"
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<OpenConnectLoginFlow> {
            override fun createFromParcel(source: Parcel): OpenConnectLoginFlow = OpenConnectLoginFlow(
                openConnectTargetUri = source.readParcelable<Uri>(OpenConnectLoginFlow::class.java.classLoader)!!,
                clientId = source.readString()!!,
                nonce = source.readString()!!,
                clearCookies = source.readInt() != 0
            )

            override fun newArray(size: Int): Array<OpenConnectLoginFlow?> = arrayOfNulls(size)
        }
    }
}
