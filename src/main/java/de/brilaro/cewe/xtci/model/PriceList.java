package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The price rows of one kind (base or discount) of an article or add-on.
 */
public class PriceList {

    private final List<Price> mPrices = new ArrayList<>();

    public static PriceList fromJSON(JSONArray json) {
        PriceList l = new PriceList();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                l.mPrices.add(Price.fromJSON(json.optJSONObject(i)));
            }
        }
        return l;
    }

    public List<Price> getPrices() {
        return mPrices;
    }
}
