package de.brilaro.cewe.xtci.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A store of the trading partner where orders can be picked up or printed, with its address,
 * phone and position.
 */
public class StoreLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private InnerElementInteger mLocId;
    private InnerElementString mCustomerId;
    private InnerElementString mName;
    private InnerElementString mStreet;
    private InnerElementString mZip;
    private InnerElementString mCity;
    private InnerElementString mCountry;
    private InnerElementString mPhone;
    private double mLatitude;
    private double mLongitude;
    private boolean mPrinter;

    /**
     * Name, street, zip and city always have their holder (its value null when the answer lacks it).
     */
    public static StoreLocation fromJSON(JSONObject json) {
        StoreLocation s = new StoreLocation();
        s.mLocId = InnerElementInteger.opt(json, "id");
        s.mCustomerId = InnerElementString.opt(json, "customerId");
        s.mName = new InnerElementString(json.optString("name", null));
        s.mStreet = new InnerElementString(json.optString("street", null));
        s.mZip = new InnerElementString(json.optString("zip", null));
        s.mCity = new InnerElementString(json.optString("city", null));
        s.mCountry = InnerElementString.opt(json, "country");
        s.mPhone = InnerElementString.opt(json, "phone");
        s.mLatitude = json.optDouble("latitude", 0);
        s.mLongitude = json.optDouble("longitude", 0);
        s.mPrinter = json.optBoolean("printer");
        return s;
    }

    /**
     * The store's location id at the order service, which orders name as their point of sales.
     */
    public InnerElementInteger getLocId() { return mLocId; }
    /**
     * The store's customer number at the partner, used to address its price list and orders.
     */
    public InnerElementString getCustomerId() { return mCustomerId; }
    public InnerElementString getName() { return mName; }
    public InnerElementString getStreet() { return mStreet; }
    public InnerElementString getZip() { return mZip; }
    public InnerElementString getCity() { return mCity; }
    public InnerElementString getCountry() { return mCountry; }
    public InnerElementString getPhone() { return mPhone; }
    public double getLatitude() { return mLatitude; }
    public double getLongitude() { return mLongitude; }
    /**
     * True for stores with a photo printer for instant prints.
     */
    public boolean isPrinter() { return mPrinter; }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoreLocation && mLocId != null && mLocId.equals(((StoreLocation) o).mLocId);
    }

    @Override
    public int hashCode() {
        return mLocId != null ? mLocId.hashCode() : 0;
    }
}
