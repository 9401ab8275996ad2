package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import de.brilaro.android.core.utils.UtilsAndroid
import java.util.HashMap
import java.util.UUID
import kotlinx.android.parcel.Parcelize

/**
 * A [StaticWebView] is a [FrameLayout] with a container for a [WebView].
 * Rotating the device recreates the view, but the website (for example a login) should stay
 * and not be reloaded.
 *
 * This [StaticWebView] caches the [WebView] under the key of its state in [onSaveInstanceState].
 * If the device gets rotated this cached [WebView] instance is put back in [onRestoreInstanceState].
 */
open class StaticWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Shared by all instances. An entry added on save is removed by a restore with the same key,
     * or when the view leaves the window of a finishing activity, which no restore follows.
     */
    companion object {
        /**
         * During the instance lifetime these [WebView]s are cached to be recreated on [onRestoreInstanceState]
         */
        var cachedWebViews: HashMap<UUID, WebView> = HashMap()
    }

    /**
     * The [WebView] held by this container
     */
    var webView: WebView

    /**
     * Loads [uri] unless it is the uri opened last. If [clearCookies] is set, all cookies are removed before loading.
     */
    fun openUriOnce(uri: Uri, clearCookies: Boolean = false) {
        // Comparison uses Uri equality. Asking again for the same uri, also after a restored
        // state, is a no-op, so the page is not reloaded.
        if (currentState.openOnceUri == uri) {
            return
        }
        currentState.openOnceUri = uri
        if (clearCookies) {
            // Loading waits for the removal callback, so the request is not sent with the old
            // cookies.
            CookieManager.getInstance().removeAllCookies {
                webView.loadUrl(uri.toString())
            }
        } else {
            webView.loadUrl(uri.toString())
        }
    }

    var webViewClient: WebViewClient? = null
        set(value) {
            // if this is called after the super() an instance for webView is created
            webView.webViewClient = value
            // Kept here as well so onRestoreInstanceState can move the client onto a restored
            // WebView.
            field = value
        }

    init {
        WebView(context).let {
            addView(it)
            webView = it
        }

    }

    val settings: WebSettings
        get() = webView.settings

    /// ****************************************************************************************** ///
    /// Saved instance state handling
    /// ****************************************************************************************** ///
    @Parcelize
    data class State(
        val webViewKey: UUID = UUID.randomUUID(),
        var openOnceUri: Uri? = null,
    ) : Parcelable

    /**
     * A new random key for each instance. A restore replaces it with the saved state, which links
     * this view to its cached WebView.
     */
    private var currentState = State()

    override fun onSaveInstanceState(): Parcelable {
        // save the web view with a key to recreate it in onRestoreInstanceState
        cachedWebViews[currentState.webViewKey] = webView

        // serialize
        return Bundle().apply {
            // The keys "state" and "super" must match those read in onRestoreInstanceState.
            putParcelable("state", currentState)
            putParcelable("super", super.onSaveInstanceState())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // a finishing activity is not recreated, so its saved WebView is never taken back
        if (UtilsAndroid.contextToActivity(context)?.isFinishing == true) cachedWebViews.remove(currentState.webViewKey)
    }

    /**
     * The cast throws unless state is the Bundle built by onSaveInstanceState.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        // deserialize
        (state as Bundle).let { bundle ->
            super.onRestoreInstanceState(bundle.getParcelable("super"))
            currentState = bundle.getParcelable<Parcelable>("state") as State
            if (!cachedWebViews.containsKey(currentState.webViewKey)) currentState.openOnceUri = null

            // restore the web view from cache if it existed during the instance lifetime
            cachedWebViews.remove(currentState.webViewKey)?.let { restoredWebView ->
                if (restoredWebView !== webView) {
                    val oldWebView = webView
                    val oldWebViewClient = webViewClient
                    (restoredWebView.parent as? ViewGroup)?.removeView(restoredWebView)
                    removeView(oldWebView)
                    addView(restoredWebView)
                    webView = restoredWebView

                    // Reattaches this instance's client so the restored WebView reports to this
                    // view's callbacks.
                    webViewClient = oldWebViewClient
                }
            }
        }
    }
}
