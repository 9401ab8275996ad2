package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A reference to an entity by its numeric id, such as an article linked to an add-on.
 */
public class IDObject {

    private int mId;

    public IDObject() {
    }

    public IDObject(int id) {
        mId = id;
    }

    public static IDObject fromJSON(JSONObject json) {
        return new IDObject(json.optInt("id"));
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
