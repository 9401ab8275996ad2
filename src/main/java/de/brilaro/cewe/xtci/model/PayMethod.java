package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.PaymentMethod;

/**
 * A payment method that the trading partner offers, with its credit card brand for card
 * payments.
 */
public class PayMethod {

    private int mId;
    private String mName;
    private Integer mCreditCard;

    public static PayMethod fromJSON(JSONObject json) {
        PayMethod p = new PayMethod();
        p.mId = json.optInt("id");
        p.mName = json.optString("name", null);
        p.mCreditCard = Price.optInteger(json, "creditCard");
        return p;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public PaymentMethod getMethod() {
        return PaymentMethod.fromId(mId);
    }

    /**
     * The card brand, null for other methods.
     */
    public CreditCard getCreditCard() {
        return mCreditCard != null ? CreditCard.fromId(mCreditCard) : null;
    }
}
