/*
 * Holds a list of addresses. fromJSON converts each JSON array element with Address.fromJSON, and
 * a null array gives an empty list.
 */
package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A list of addresses, as the address operations give and take them.
 */
public class Addresses {

    private List<Address> mAddresses = new ArrayList<>();

    public static Addresses fromJSON(JSONArray json) {
        Addresses l = new Addresses();
        for (int i = 0; json != null && i < json.length(); i++) {
            l.mAddresses.add(Address.fromJSON(json.optJSONObject(i)));
        }
        return l;
    }

    public List<Address> getAddresses() {
        return mAddresses;
    }

    public void setAddresses(List<Address> addresses) {
        mAddresses = addresses;
    }
}
