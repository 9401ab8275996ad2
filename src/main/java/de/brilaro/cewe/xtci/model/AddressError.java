/*
 * Reads one address check result from JSON. fromJSON turns the "streets", "cities" and "zips"
 * arrays into String lists through strings, so after it every list is non-null. The setters take
 * any list, including null, and the getters return the stored list itself.
 */
package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of an address check: code 0 when the address was found, otherwise the code of the fault
 * and the streets, cities and postal codes the service recommends instead.
 */
public class AddressError {

    private int mCode;
    /**
     * Start out empty, so an instance made with the constructor has lists and not nulls.
     */
    private List<String> mStreets = new ArrayList<>();
    private List<String> mCities = new ArrayList<>();
    private List<String> mZips = new ArrayList<>();

    public static AddressError fromJSON(JSONObject json) {
        AddressError e = new AddressError();
        // A missing "code" reads as 0.
        e.mCode = json.optInt("code");
        e.mStreets = strings(json.optJSONArray("streets"));
        e.mCities = strings(json.optJSONArray("cities"));
        e.mZips = strings(json.optJSONArray("zips"));
        return e;
    }

    private static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        // The null test sits in the loop condition, so a missing array gives an empty list; each
        // entry is converted with optString.
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public List<String> getStreets() {
        return mStreets;
    }

    public void setStreets(List<String> streets) {
        mStreets = streets;
    }

    public List<String> getCities() {
        return mCities;
    }

    public void setCities(List<String> cities) {
        mCities = cities;
    }

    public List<String> getZips() {
        return mZips;
    }

    public void setZips(List<String> zips) {
        mZips = zips;
    }
}
