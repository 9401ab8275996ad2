/*
 * Posts an OAuth2 token request as a form and returns the raw JSON response only when it holds an
 * access token, turning every other outcome into an OAuth2Exception; implementations supply just
 * the endpoint, header and body.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.requests

import android.net.Uri

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.json.JSONException
import de.brilaro.core.json.JSONObject
import de.brilaro.httpclient.HTTPRequestBuilder
import de.brilaro.httpclient.HTTPResponse

interface TokenRequest {
    val endpoint: Uri
    val header: Map<String, String>
    val body: Map<String, String>

    @Throws(InterruptedException::class, OAuth2Exception::class)
    fun getJSONTokenResponse(): String {
        // Send Token Request
        val response: HTTPResponse<String> = HTTPRequestBuilder.postForm(endpoint.toString(), header, body).getOrThrowCause {
            // A failure cause is first passed to Interrupt.rethrow and, if that returns, rethrown
            // unchanged.
            Interrupt.rethrow(it)
            throw it
        }
        val responseJSON: String? = response.responseContent.asNullable()

        if (responseJSON.isNullOrBlank()) {
            throw OAuth2Exception("Empty response content. Response Code: ${response.code}")
        } else {
            val jsonObject: JSONObject = try {
                JSONObject(responseJSON)
            } catch (e: JSONException) {
                throw OAuth2Exception("Response could not be parsed to JSON. Response Code: ${response.code}", e)
            }

            // access_token is checked first, so a body containing both it and error counts as
            // success; the unparsed string is returned, not the JSONObject.
            if (jsonObject.has("access_token")) {
                return responseJSON
            } else if (jsonObject.has("error")) {

                val error = jsonObject.getString("error")
                // Absent optional fields become null, so {"error":"invalid_grant"} gives error
                // invalid_grant with null description and uri.
                val errorDescription = jsonObject.optString("error_description", null)
                val errorUri = jsonObject.optString("error_uri", null)

                throw OAuth2Exception.fromErrorResponse(
                    error, errorDescription, errorUri
                )
            } else {
                throw OAuth2Exception(
                    "Response JSON does neither contain an access token nor an error. Response Code: ${response.code}"
                )
            }
        }
    }
}
