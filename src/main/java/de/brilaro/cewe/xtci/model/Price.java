package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * One price row of an article, add-on or transfer: the amount in the currency's smallest unit for
 * a quantity, delivery type and input source. Discount rows carry their discount type; model 2
 * transfer rows a base and a per-item amount.
 */
public class Price {

    private String mType;
    private Integer mPrice;
    private int mQuantity;
    private int mDeliveryType;
    private int mInputSource;
    private Integer mTransferBasePrice;
    private Integer mTransferUnitPrice;

    public static Price fromJSON(JSONObject json) {
        Price p = new Price();
        p.mType = json.has("type") && !json.isNull("type") ? json.optString("type") : null;
        p.mPrice = optInteger(json, "price");
        p.mQuantity = json.optInt("quantity", 1);
        p.mDeliveryType = json.optInt("deliveryType");
        p.mInputSource = json.optInt("inputSource");
        p.mTransferBasePrice = optInteger(json, "transferBasePrice");
        p.mTransferUnitPrice = optInteger(json, "transferUnitPrice");
        return p;
    }

    static Integer optInteger(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optInt(key) : null;
    }

    public String getType() {
        return mType;
    }

    /**
     * The amount, 0 when the row has none.
     */
    public int getPrice() {
        return mPrice != null ? mPrice : 0;
    }

    /**
     * The amount, null when the row has none.
     */
    public Integer getPriceNullable() {
        return mPrice;
    }

    /**
     * The quantity from which the row applies.
     */
    public int getQuantity() {
        return mQuantity;
    }

    public int getDeliveryType() {
        return mDeliveryType;
    }

    public int getInputSource() {
        return mInputSource;
    }

    public Integer getTransferBasePrice() {
        return mTransferBasePrice;
    }

    public Integer getTransferUnitPrice() {
        return mTransferUnitPrice;
    }
}
