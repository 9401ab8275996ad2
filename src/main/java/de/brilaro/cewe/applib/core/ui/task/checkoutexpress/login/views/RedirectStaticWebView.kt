/*
 * Extends StaticWebView into a login page viewer that reports when navigation reaches a given
 * redirect address. The WebViewClient set in init routes both shouldOverrideUrlLoading overloads
 * into handleUri. handleUri compares each target URL with redirectUri and hands matches to
 * redirectListener instead of loading them. Errors reported by ErrorHandlingWebViewClient reach
 * cancelErrorListener. Callers set redirectUri and the listeners before navigation starts.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import de.brilaro.cewe.applib.core.ui.views.ErrorHandlingWebViewClient

/**
 * A [RedirectStaticWebView] is a [StaticWebView] which supplies two callbacks:
 *  - a cancel error callback, if something went wrong during communication
 *  - a redirect callback, if the [redirectUri] is called after a login by the WebView
 */
class RedirectStaticWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StaticWebView(context, attrs, defStyleAttr) {
    var cancelErrorListener: (() -> Unit)? = null
    var redirectListener: ((Uri) -> Unit)? = null
    /**
     * While null, no URL counts as a redirect, so every URL loads normally.
     */
    var redirectUri: Uri? = null

    init {
        settings.userAgentString = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19"
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true

        // Assigned through StaticWebView's webViewClient setter, so the client is installed on the
        // inner WebView and is carried over when a cached WebView is restored.
        webViewClient = object : ErrorHandlingWebViewClient(context) {
            fun handleUri(uri: Uri?): Boolean {
                uri?.let {
                    val url = it.toString()
                    val hasRedirectedToPageUri = redirectUri?.toString()?.let { url.startsWith(it) }
                            ?: false
                    if (hasRedirectedToPageUri) {
                        redirectListener?.invoke(it)
                        // Returning true keeps the WebView from loading the redirect URL itself.
                        return true
                    }
                }

                return false
            }

            // on < API 24
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUri(url?.let { Uri.parse(it) })
            }

            // on >= API 24
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return handleUri(request?.url)
            }

            override fun onCancelDialogBecauseOfError() {
                cancelErrorListener?.invoke()
            }
        }
    }
}
