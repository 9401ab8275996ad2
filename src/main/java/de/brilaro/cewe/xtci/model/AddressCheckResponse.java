package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * Answer of the address check operation. A failed check comes with a non-zero head code and keeps
 * the recommendations in its content.
 */
public class AddressCheckResponse extends Response<AddressCheckResponseContent> {

    public AddressCheckResponse() {
    }

    public AddressCheckResponse(JSONObject json) {
        setHead(Head.fromJSON(json.optJSONObject("head")));
        AddressCheckResponseContent content = new AddressCheckResponseContent();
        JSONObject c = json.optJSONObject("content");
        content.setAddresses(Addresses.fromJSON(c != null ? c.optJSONArray("addresses") : null));
        setContent(content);
    }
}
