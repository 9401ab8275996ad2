package de.brilaro.cewe.xtci.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the ordering details operation. Its raw JSON can be stored and read back with
 * fromRawJSON, so a client can compare a stored answer with a new one.
 */
public class OrderingDetailsResponse extends Response<OrderingDetailsResponseContent> {

    private final String mRawJSON;

    public OrderingDetailsResponse(JSONObject json) {
        mRawJSON = json.toString();
        setHead(Head.fromJSON(json.optJSONObject("head")));
        JSONObject content = json.optJSONObject("content");
        setContent(new OrderingDetailsResponseContent(content != null ? content : new JSONObject()));
    }

    public static OrderingDetailsResponse fromRawJSON(String raw) throws JSONException {
        return new OrderingDetailsResponse(new JSONObject(raw));
    }

    public String getRawJSON() {
        return mRawJSON;
    }
}
