package de.brilaro.cewe.applib.print.ui.task.dfm_order.model;

import de.brilaro.core.json.JSONObject;

import java.io.Serializable;

/**
 * An order of prints made at a store's photo station: the order id, which the customer enters at
 * the station as the order code, and the time stamp the order service gave it.
 */
public class DfmOrder implements Serializable {

    private final String mOrderId;
    private final String mTimestamp;

    public DfmOrder(String orderId, String timestamp) {
        mOrderId = orderId;
        mTimestamp = timestamp;
    }

    /**
     * @return the order id, shown as the code to enter at the station
     */
    public String getOrderId() {
        return mOrderId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("orderId", mOrderId);
        if (mTimestamp != null) {
            json.put("timestamp", mTimestamp);
        }
        return json;
    }

    public static DfmOrder fromJSON(JSONObject json) {
        return new DfmOrder(json.getString("orderId"), json.optString("timestamp", null));
    }
}
