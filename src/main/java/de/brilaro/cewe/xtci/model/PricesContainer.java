package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * Something with prices: the base price rows and, if any, the discount rows.
 */
public class PricesContainer {

    private PriceList mBasePrices = new PriceList();
    private PriceList mDiscountPrices;

    protected void readPrices(JSONObject json) {
        mBasePrices = PriceList.fromJSON(json.optJSONArray("basePrices"));
        mDiscountPrices = json.has("discountPrices") ? PriceList.fromJSON(json.optJSONArray("discountPrices")) : null;
    }

    public PriceList getBasePrices() {
        return mBasePrices;
    }

    /**
     * Null when the entity has no discount rows.
     */
    public PriceList getDiscountPrices() {
        return mDiscountPrices;
    }
}
