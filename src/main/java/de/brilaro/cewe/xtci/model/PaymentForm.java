package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * The payment page of a declared order: the page the user pays on, and the addresses the page
 * goes to when the payment succeeded or failed.
 */
public class PaymentForm {

    private final String mFormBasedPaymentURL;
    private final String mUrlSuccess;
    private final String mUrlFailure;

    public PaymentForm(String formBasedPaymentURL, String urlSuccess, String urlFailure) {
        mFormBasedPaymentURL = formBasedPaymentURL;
        mUrlSuccess = urlSuccess;
        mUrlFailure = urlFailure;
    }

    public static PaymentForm fromJSON(JSONObject json) {
        return new PaymentForm(json.optString("url", null), json.optString("urlSuccess", null), json.optString("urlFailure", null));
    }

    public String getFormBasedPaymentURL() {
        return mFormBasedPaymentURL;
    }

    public String getUrlSuccess() {
        return mUrlSuccess;
    }

    public String getUrlFailure() {
        return mUrlFailure;
    }
}
