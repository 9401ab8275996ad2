/*
 * Password grant token request: username and password go into the form body, while the client id
 * and secret are sent only through the header built by Header.clientSecretBasicOf.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests

import android.net.Uri

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Header

class TokenRequestByPassword(
    override val endpoint: Uri,
    clientId: String,
    clientSecret: String,
    username: String,
    password: String
) : TokenRequest {
    override val header: Map<String, String> =
        Header.clientSecretBasicOf(clientId, clientSecret)

    override val body: Map<String, String> = mapOf(
        "grant_type" to "password",
        "username" to username,
        "password" to password,
    )
}
