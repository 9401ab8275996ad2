/*
 * Maps the service's trading partner list onto immutable value objects: factory returns a parser
 * that walks the tradingPartners array and builds one partner per element, in the response's
 * order.
 */
package de.brilaro.cewe.cmp2.tradingPartners;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A trading partner that the cloud service works with; its id is the partner's keyaccount at the
 * order service.
 */
public class CMPTradingPartner {

    private final int id;
    private final String name;
    private final String country;
    private final boolean active;

    public CMPTradingPartner(int id, String name, String country, boolean active) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Reads {"tradingPartners": [{"id": n, "name": "...", "country": "...", "active": b}, ...]}.
     */
    @Nonnull
    public static CMPResponseFactory<List<CMPTradingPartner>> factory() {
        return json -> {
            JSONArray arr = new JSONObject(json).getJSONArray("tradingPartners");
            List<CMPTradingPartner> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // Only id is read without a fallback; a missing name or country becomes null and a
                // missing active flag counts as true, so {"id": 7} yields partner 7 with null name
                // and country, treated as active.
                list.add(new CMPTradingPartner(o.getInt("id"), o.optString("name", null), o.optString("country", null),
                        o.optBoolean("active", true)));
            }
            return list;
        };
    }
}
