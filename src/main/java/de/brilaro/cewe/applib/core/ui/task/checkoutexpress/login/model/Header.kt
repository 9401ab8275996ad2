/*
 * Builds a one-entry Authorization header map with Basic credentials: id and secret are UTF-8
 * form-encoded, joined by a colon, then Base64 encoded on a single line.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

import android.util.Base64
import java.net.URLEncoder

object Header {
    // HTTP Basic authorization header built from the form encoded client credentials
    fun clientSecretBasicOf(
        clientId: String,
        clientSecret: String
    ): Map<String, String> {
        fun String.encode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())
        fun String.base64(): String = Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)

        val scheme = "Basic"
        // Encoding first turns any colon inside either value into %3A, so the separator stays
        // unambiguous.
        val client_cre = "${clientId.encode()}:${clientSecret.encode()}".base64()
        val authorization = "$scheme $client_cre"

        return mapOf("Authorization" to authorization)
    }
}
