package de.brilaro.cewe.applib.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page in a dialog. The page ends the dialog by going to an address that is not a web
 * address (the app's own scheme): its query parameters are handed over as the result. A page that
 * can't be loaded ends it with an error; closing it cancels.
 */
public class DialogWebsite extends Dialog {

    /**
     * Told how the dialog ended; exactly one of the methods is called.
     */
    public interface DialogWebsiteListener {
        void onError(DialogWebsiteError error);

        void onCancel();

        /**
         * @param bundle the query parameters of the address the page ended with
         */
        void onComplete(Bundle bundle);
    }

    /**
     * A page of the dialog could not be loaded.
     */
    public static class DialogWebsiteError extends Exception {
        private final int mErrorCode;
        private final String mFailingUrl;

        public DialogWebsiteError(String message, int errorCode, String failingUrl) {
            super(message);
            mErrorCode = errorCode;
            mFailingUrl = failingUrl;
        }

        /**
         * One of WebViewClient's ERROR_ codes.
         */
        public int getErrorCode() {
            return mErrorCode;
        }

        public String getFailingUrl() {
            return mFailingUrl;
        }
    }

    private final String mUrl;
    private final DialogWebsiteListener mListener;
    private boolean mEnded;

    public DialogWebsite(Context context, String url, DialogWebsiteListener listener) {
        super(context);
        mUrl = url;
        mListener = listener;
        setOnCancelListener(dialog -> end(() -> mListener.onCancel()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handle(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(Uri.parse(url));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                end(() -> mListener.onError(new DialogWebsiteError(description, errorCode, failingUrl)));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(mUrl);
    }

    /**
     * Web addresses stay in the dialog; any other address ends it with its parameters.
     */
    private boolean handle(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Bundle values = new Bundle();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                values.putString(name, uri.getQueryParameter(name));
            }
        }
        end(() -> mListener.onComplete(values));
        return true;
    }

    /**
     * Closes the dialog and tells the listener once.
     */
    private void end(Runnable tellListener) {
        if (mEnded) {
            return;
        }
        mEnded = true;
        if (isShowing()) {
            dismiss();
        }
        if (mListener != null) {
            tellListener.run();
        }
    }
}
