package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A language of the trading partner's catalogue: its ISO code (id) and display name.
 */
public class Language {

    private String mId;
    private String mName;

    public Language() {
    }

    public Language(String id, String name) {
        mId = id;
        mName = name;
    }

    public static Language fromJSON(JSONObject json) {
        return new Language(json.optString("id", null), json.optString("name", null));
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
