/*
 * Authorization code token request with PKCE code_verifier: client id and secret go into the
 * header via Header.clientSecretBasicOf, while client_id is still repeated in the form body. Both
 * maps are built once at construction.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests

import android.net.Uri

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Header

class TokenRequestByBasicAuthHeader(
    override val endpoint: Uri,
    clientId: String,
    clientSecret: String,
    redirectUri: Uri,
    authCode: String,
    state: String,
    codeVerifier: String
) : TokenRequest {
    override val header: Map<String, String> =
        Header.clientSecretBasicOf(clientId, clientSecret)

    override val body: Map<String, String> = mapOf(
        "redirect_uri" to redirectUri.toString(),
        "grant_type" to "authorization_code",
        "code" to authCode,
        "client_id" to clientId,
        "state" to state,
        "code_verifier" to codeVerifier,
    )
}
