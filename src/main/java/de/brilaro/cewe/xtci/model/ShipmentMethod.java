/*
 * Reads a shipment method from the order service's JSON, keeping its numeric id and name, and maps
 * that id to the app's shipment method enum on request.
 */
package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A shipment method that the trading partner offers for mail orders.
 */
public class ShipmentMethod {

    private int mId;
    private String mName;

    public static ShipmentMethod fromJSON(JSONObject json) {
        ShipmentMethod m = new ShipmentMethod();
        // A missing id reads as 0, and a missing name stays null.
        m.mId = json.optInt("id");
        m.mName = json.optString("name", null);
        return m;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public de.brilaro.cewe.xtci.enums.ShipmentMethod getMethod() {
        return de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(mId);
    }
}
