/*
 * Authorization code token request that sends client_id and client_secret as form fields with an
 * empty header map; otherwise its body matches TokenRequestByBasicAuthHeader, including state and
 * code_verifier.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests

import android.net.Uri

class TokenRequestByClientCredentialsInBody(
    override val endpoint: Uri,
    clientId: String,
    clientSecret: String,
    redirectUri: Uri,
    authCode: String,
    state: String,
    codeVerifier: String
) : TokenRequest {
    override val header: Map<String, String> = mapOf()

    override val body: Map<String, String> = mapOf(
        "redirect_uri" to redirectUri.toString(),
        "grant_type" to "authorization_code",
        "code" to authCode,
        "client_id" to clientId,
        "client_secret" to clientSecret,
        "state" to state,
        "code_verifier" to codeVerifier,
    )
}
