package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

import org.slf4j.LoggerFactory;

/**
 * A web view client that turns a failed page into the app's error dialog: a connection failure
 * offers to load the page again, any failure can be cancelled, and cancelling is reported to
 * {@link #onCancelDialogBecauseOfError()}. Pages with certificate errors are not loaded. The
 * certificate of the first page is kept.
 */
public abstract class ErrorHandlingWebViewClient extends WebViewClient {

    private final Context mContext;
    private X509Certificate mFirstCert;

    public ErrorHandlingWebViewClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The user cancelled the error dialog: the page can't be shown.
     */
    protected abstract void onCancelDialogBecauseOfError();

    /**
     * A failure that is not a connection failure; shows the error dialog.
     */
    protected void onUnknownError(String url, String desc, int code) {
        showError(null, new IOException(desc + " (" + code + ")"));
    }

    /**
     * The certificate of the first page that had one; null before.
     */
    protected X509Certificate getFirstCert() {
        return mFirstCert;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mFirstCert == null && view.getCertificate() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mFirstCert = view.getCertificate().getX509Certificate();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LoggerFactory.getLogger(ErrorHandlingWebViewClient.class).warn("page failed: {} {}", errorCode, description);
        Throwable connectionError;
        switch (errorCode) {
            case ERROR_HOST_LOOKUP:
                connectionError = new UnknownHostException(description);
                break;
            case ERROR_CONNECT:
                connectionError = new ConnectException(description);
                break;
            case ERROR_TIMEOUT:
                connectionError = new SocketTimeoutException(description);
                break;
            default:
                onUnknownError(failingUrl, description, errorCode);
                return;
        }
        showError(view::reload, connectionError);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // only the page itself counts, not its images or scripts
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        showError(null, new SSLException(error.toString()));
    }

    private void showError(Runnable retry, Throwable error) {
        main.run(() -> Dlg.fixShowError(mContext, true, error, retry, this::onCancelDialogBecauseOfError));
    }
}
