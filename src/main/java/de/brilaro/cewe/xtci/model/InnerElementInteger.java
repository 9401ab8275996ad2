/*
 * Wraps one int that opt builds from JSON, leaving a missing value as null, and compares and
 * hashes by value.
 */
package de.brilaro.cewe.xtci.model;

import java.io.Serializable;

/**
 * A whole-number value of the order service's answers and requests.
 */
public class InnerElementInteger implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mValue;

    public InnerElementInteger(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * optInt turns a numeric string such as "12" into 12 and any other non-number into 0; only a
     * missing key or a JSON null returns null.
     */
    static InnerElementInteger opt(org.json.JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? new InnerElementInteger(json.optInt(key)) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InnerElementInteger && ((InnerElementInteger) o).mValue == mValue;
    }

    @Override
    public int hashCode() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
