package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslCertificate;
import android.view.ViewGroup;
import android.view.Window;

import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.concurrent.SettableFuture;

/**
 * The payment provider's form page of an order in a full-size dialog; the provider's answer
 * (paid or not) completes the given future. Going back cancels the dialog.
 */
public class DialogWebsiteFormPayment extends Dialog {

    /**
     * The payment page could not be loaded.
     */
    public static class UnknownHTTPError extends Exception {
        private final String mUrl;
        private final int mCode;

        public UnknownHTTPError(String url, String description, int code) {
            super("payment page " + url + " failed (" + code + "): " + description);
            mUrl = url;
            mCode = code;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getCode() {
            return mCode;
        }
    }

    public DialogWebsiteFormPayment(Context context, XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext,
                                    SettableFuture<ProviderResponse> providerResponse) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SettableFuture<SslCertificate> certificate = SettableFuture.create();
        setContentView(new ViewPurchase(context, paymentContext, providerResponse, certificate, null));
        setCancelable(true);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
