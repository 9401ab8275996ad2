package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A country the trading partner delivers to: its ISO code (id) and display name.
 */
public class Country {

    private String mId;
    private String mName;

    public Country() {
    }

    public Country(String id, String name) {
        mId = id;
        mName = name;
    }

    public static Country fromJSON(JSONObject json) {
        return new Country(json.optString("id", null), json.optString("name", null));
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
