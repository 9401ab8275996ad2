package de.brilaro.cewe.xtci.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A store of the trading partner where orders can be picked up or printed, with its address,
 * phone and position.
 */
public class StoreLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;
    private String mCustomerId;
    private String mName;
    private String mStreet;
    private String mZip;
    private String mCity;
    private String mCountry;
    private String mPhone;
    private double mLatitude;
    private double mLongitude;
    private boolean mPrinter;

    public static StoreLocation fromJSON(JSONObject json) {
        StoreLocation s = new StoreLocation();
        s.mId = json.optString("id", null);
        s.mCustomerId = json.optString("customerId", null);
        s.mName = json.optString("name", null);
        s.mStreet = json.optString("street", null);
        s.mZip = json.optString("zip", null);
        s.mCity = json.optString("city", null);
        s.mCountry = json.optString("country", null);
        s.mPhone = json.optString("phone", null);
        s.mLatitude = json.optDouble("latitude", 0);
        s.mLongitude = json.optDouble("longitude", 0);
        s.mPrinter = json.optBoolean("printer");
        return s;
    }

    public String getId() { return mId; }
    /**
     * The store's customer number at the partner, used to address its price list and orders.
     */
    public String getCustomerId() { return mCustomerId; }
    public String getName() { return mName; }
    public String getStreet() { return mStreet; }
    public String getZip() { return mZip; }
    public String getCity() { return mCity; }
    public String getCountry() { return mCountry; }
    public String getPhone() { return mPhone; }
    public double getLatitude() { return mLatitude; }
    public double getLongitude() { return mLongitude; }
    /**
     * True for stores with a photo printer for instant prints.
     */
    public boolean isPrinter() { return mPrinter; }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoreLocation && mId != null && mId.equals(((StoreLocation) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
