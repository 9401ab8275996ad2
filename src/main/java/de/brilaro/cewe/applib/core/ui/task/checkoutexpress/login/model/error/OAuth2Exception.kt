/*
 * Turns OAuth2 error responses, read from a redirect URI's query parameters, into runtime
 * exceptions. handleRedirectUri throws only when an error parameter is present. fromErrorResponse
 * maps known codes to a DSErr wrapped as the cause, and unknown codes to a message-only exception.
 * isAuthenticationDenied later recognizes a denial by searching a throwable's trace sequence.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error

import android.net.Uri
import de.brilaro.cewe.applib.core.utils.getTraceSequence
import std.datasource.DSErr

class OAuth2Exception(
    message: String? = null,
    cause: Throwable? = null
) : RuntimeException(message, cause) {

    companion object {
        fun fromDSErr(err: DSErr) = OAuth2Exception(cause = err.asException())

        @Throws(OAuth2Exception::class)
        fun fromErrorResponse(
            error: String,
            description: String?,
            errorUri: String?
        ): OAuth2Exception {
            val msg = "Failed to receive token from redirectUri. Error: $error, " +
                    "Description: $description, errorUri: $errorUri"

            // map OAuth2 error codes to data source errors
            return when(error) {
                "invalid_request" -> fromDSErr(DSErr(DSErr.DSErrType.ProtocolError, msg))
                "access_denied" -> fromDSErr(DSErr(DSErr.DSErrType.AuthenticationDenied, msg))
                "invalid_grant" -> fromDSErr(DSErr(DSErr.DSErrType.AuthenticationDenied, msg))
                "unauthorized_client" -> fromDSErr(DSErr(DSErr.DSErrType.AuthenticationDenied, msg))
                "unsupported_response_type" -> fromDSErr(DSErr(DSErr.DSErrType.ProtocolError, msg))
                "invalid_scope" -> fromDSErr(DSErr(DSErr.DSErrType.ProtocolError, msg))
                "server_error" -> fromDSErr(DSErr(DSErr.DSErrType.ServiceUnavailable, msg))
                "temporarily_unavailable" -> fromDSErr(DSErr.downErr(msg))
                else -> OAuth2Exception(message = "unkown error: $msg", cause = null)
            }
        }

        @Throws(OAuth2Exception::class)
        fun handleRedirectUri(redirectUri: Uri) {
            // Without an error parameter the method returns normally.
            val error = redirectUri.getQueryParameter("error")
            if (error != null) {
                throw fromErrorResponse(
                    error = error,
                    description = redirectUri.getQueryParameter("error_description"),
                    errorUri = redirectUri.getQueryParameter("error_uri")
                )
            }
        }

        @JvmStatic
        fun isAuthenticationDenied(t: Throwable): Boolean = t.getTraceSequence().run {
            // The two checks run independently, so different elements of the sequence can satisfy
            // them.
            any { it is OAuth2Exception } &&
                    any { it is DSErr && it.type == DSErr.DSErrType.AuthenticationDenied }
        }
    }
}
