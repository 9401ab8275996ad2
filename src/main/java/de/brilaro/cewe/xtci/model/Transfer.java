package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A shipping charge of an article group, with its own price rows (by quantity thresholds). Model
 * 1 charges per order, model 2 a base amount plus an amount for each further item (those amounts
 * are in the articles' price rows).
 */
public class Transfer extends PricesContainer {

    private int mId;
    private int mGroup;
    private int mModel;
    private String mName;

    public static Transfer fromJSON(JSONObject json) {
        Transfer t = new Transfer();
        t.mId = json.optInt("id");
        t.mGroup = json.optInt("group");
        t.mModel = json.optInt("model", 1);
        t.mName = json.optString("name", null);
        t.readPrices(json);
        return t;
    }

    public int getId() {
        return mId;
    }

    public int getGroup() {
        return mGroup;
    }

    public int getModel() {
        return mModel;
    }

    public String getName() {
        return mName;
    }
}
