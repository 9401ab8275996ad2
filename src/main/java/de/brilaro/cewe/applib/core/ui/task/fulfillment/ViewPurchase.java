/*
 * Hosts the payment provider's form page in a WebView and turns its navigation into results for
 * the caller. The constructor reads the payment template on a background thread, then builds the
 * URL and loads it on the main thread. DlgWebViewClient watches each page start: a URL starting
 * with the success or failure prefix completes the shared provider-response future, and each
 * finished page stores that page's certificate in the certificate future. Pages that ask for new
 * windows get extra WebViews added as children, which are removed again when the page closes them.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.OrderAction;
import de.brilaro.cewe.applib.core.ui.views.ErrorHandlingWebViewClient;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.text.Obfuscator;

import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

/**
 * Shows a webview with the form payment page and reports the provider response
 * and the certificate information of the loaded page.
 */
public class ViewPurchase extends FrameLayout {

	private WebView mWebView;
	/**
	 * Completed by DlgWebViewClient on a success URL, a failure URL or an unknown error;
	 * setNewProviderResponse can swap in a new future.
	 */
	private SettableFuture<ProviderResponse> mProviderResponse;
	/**
	 * Set again on every finished page, so listeners see the certificate of whichever page
	 * finished when the future was first completed.
	 */
	private SettableFuture<SslCertificate> mSslInformation;
	private XTCIFulfillmentProcessor.PurchaseFormPaymentContext mPurchaseContext;
	/**
	 * Form payment URL with the template parameter already substituted; compared against page URLs
	 * to recognise the base page.
	 */
	private String mUrl;

	public ViewPurchase(Context context, XTCIFulfillmentProcessor.PurchaseFormPaymentContext purchaseContext,
						SettableFuture<ProviderResponse> providerResponse,
						SettableFuture<SslCertificate> certificate,
						Bundle savedInstanceState) {
		super(context);
		mPurchaseContext = purchaseContext;
		mProviderResponse = providerResponse;
		mSslInformation = certificate;
		// The configuration lookup runs off the main thread; the URL and all view work are done
		// back on the main thread, because WebView must be created and used there.
		Forked.forkRunIgnoreInterrupt(() -> {
			String template = AbsApplicationCewe.getMConfiguration(getContext()).getPhotoworldConfiguration().getPaymentTemplate();
			main.runLater(() -> {
				mUrl = mPurchaseContext.getFormData().getFormBasedPaymentURL();
				// Only a literal "&template=cewecolor_default" is rewritten: with template
				// "shop2", "...&template=cewecolor_default&x=1" becomes "...&template=shop2&x=1".
				// A null template, or the default itself, leaves the URL unchanged.
				if (null != template && ! template.equals("cewecolor_default"))
					mUrl = mUrl.replace("&template=cewecolor_default", "&template=" + template);
				init(savedInstanceState);
			});
		});
	}

	/**
	 * If the current future already has a result, it is copied into the new one and the current
	 * future is kept. If it completed with an exception, get throws ExecutionException, which is
	 * only printed, and the new future stays unset. Otherwise later page events complete the new
	 * future.
	 */
	public void setNewProviderResponse(SettableFuture<ProviderResponse> providerResponse) {
		if (mProviderResponse.isDone()) {
			try {
				providerResponse.set(mProviderResponse.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			mProviderResponse = providerResponse;
		}
	}

	protected ListenableFuture<SslCertificate> getCertificateInfo() {
		return mSslInformation;
	}

	private void init(Bundle savedInstanceState) {
		mWebView = createAndAddWebView();

		// Kept invisible until the first onPageFinished makes it visible, so the page is not shown
		// while it is still loading.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.loadUrl(mUrl);
	}

	/**
	 * Used for the main view and again from onCreateWindow for every popup, so each window gets
	 * its own client, chrome client and settings and is stacked as a full-size child of this
	 * layout.
	 */
	WebView createAndAddWebView() {
		//generate view
		WebView webView = new WebView(getContext());
		webView.setId(99999);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new DlgWebViewClient(getContext()));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView view) {
				// Only popup windows are removed; a close request from the main WebView is
				// ignored.
				if (view != mWebView) {
					ViewPurchase.this.removeView(view);
				}
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				final WebView newWebView = ViewPurchase.this.createAndAddWebView();
				// The new WebView is passed back through the transport in resultMsg, and sending
				// the message hands it to the requesting page; returning true tells WebView that a
				// window was created.
				final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}
		});
		webView.getSettings().setSavePassword(false);
		webView.setId(Compat.generateViewId());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.alignWithParent = true;
		params.addRule(RelativeLayout.BELOW, R.id.toolbar);
		addView(webView, params);
		return webView;
	}

	private class DlgWebViewClient extends ErrorHandlingWebViewClient {
		boolean mLoadedFirstPage = false;
		View mCurrentWaitingDialog = null;

		public DlgWebViewClient(Context context) {
			super(context);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		protected void onCancelDialogBecauseOfError() {
			//errors are reported through the provider response
		}

		/**
		 * The error is reported only once the certificate future completes, that is after some
		 * page has finished. Until then the error waits. If a response is already set, the error
		 * is dropped.
		 */
		@Override
		protected void onUnknownError(final String url, final String desc, final int code) {
			mSslInformation.addCallback(new PostFutureCallback<SslCertificate>() {
				@Override
				public void onFinished() {
					//do not care where the information was provided if we have a error state it has to be propagated
					if (!mProviderResponse.isDone()) {
						mProviderResponse.setException(new DialogWebsiteFormPayment.UnknownHTTPError(url, desc, code));
					}
					super.onFinished();
				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		/**
		 * Synchronized on the client, with the null check guarding against adding a second wait
		 * view while one is still attached.
		 */
		protected synchronized void showWaitingDialog() {
			if (mCurrentWaitingDialog != null)
				return;

			mCurrentWaitingDialog = new ViewPleaseWait(ViewPurchase.this.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			ViewPurchase.this.addView(mCurrentWaitingDialog, params);

		}

		protected synchronized void releaseWaitingDialog() {
			if (mCurrentWaitingDialog != null)
				ViewPurchase.this.removeView(mCurrentWaitingDialog);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showWaitingDialog();
			// The success prefix is tested first, so a URL matching both prefixes counts as a
			// success. Analytics run on a background thread, while the response is set right away
			// on the callback thread.
			if (url.startsWith(mPurchaseContext.getFormData().getUrlSuccess())) {
				LoggerFactory.getLogger(DlgWebViewClient.class).info("payment success");
				Forked.forkRunIgnoreInterrupt(() -> {
					AbsApplicationCewe.getAnalytics(ViewPurchase.this.getContext()).eventOrder(OrderAction.PAYMENT_SUCCESSFUL);
				});
				mProviderResponse.set(new ProviderResponse(true, "", url));
			} else if (url.startsWith(mPurchaseContext.getFormData().getUrlFailure())) {
				LoggerFactory.getLogger(DlgWebViewClient.class).info("payment failed");
				mProviderResponse.set(new ProviderResponse(false, "", url));
			} else if (url.equals(mUrl)) {
				LoggerFactory.getLogger(DlgWebViewClient.class).info("started loading base url");
			} else {
				LoggerFactory.getLogger(DlgWebViewClient.class).warn("unkown url {}", Obfuscator.obfuscateString(url));
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			releaseWaitingDialog();
			super.onPageFinished(view, url);

			//store the certificate information of the loaded page
			mSslInformation.set(getFirstCert() != null ? new SslCertificate(getFirstCert()) : view.getCertificate());

			if (!mLoadedFirstPage) {
				mLoadedFirstPage = true;
			}
			ViewPurchase.this.setBackgroundColor(Color.TRANSPARENT);
			// Always shows the main WebView, even when the finished page belongs to a popup.
			mWebView.setVisibility(View.VISIBLE);
			if (url.equals(mUrl)) {
				LoggerFactory.getLogger(DlgWebViewClient.class).info("finished loading base url");
			}
		}

	}
}
