/*
 * Describes a parcelable login flow that exposes authorization and redirect URIs and a
 * cookie-clearing flag, with a login call that may throw on interruption or OAuth2 errors.
 * Companion helpers produce URL-safe, unpadded, single-line Base64 from a SHA-256 of ASCII text or
 * from secure random bytes.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.util.Base64
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception
import java.security.MessageDigest
import java.security.SecureRandom

interface LoginFlow : Parcelable {

    val clearCookies: Boolean
    val authorizationUri: Uri
    val redirectUri: Uri

    @Throws(InterruptedException::class, OAuth2Exception::class)
    fun login(context: Context, uri: Uri)

    companion object {
        fun urlSafeBase64SHA256(value: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            // Non-ASCII characters are replaced during encoding. The 32-byte hash encodes to 43
            // characters.
            val verifierHash = digest.digest(value.toByteArray(charset = Charsets.US_ASCII))
            return urlSafeBase64(verifierHash)
        }

        fun urlSafeBase64RandomBytes(byteCount: Int): String {
            val byteArray = ByteArray(byteCount)
            val secureRandom = SecureRandom()
            secureRandom.nextBytes(byteArray)
            return urlSafeBase64(byteArray)
        }

        private fun urlSafeBase64(byteArray: ByteArray) =
            Base64.encodeToString(
                byteArray,
                Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE
            )
    }
}
