/*
 * Wraps one boolean so that an answer can tell a missing value (null from opt) from false, and
 * compares by value.
 */
package de.brilaro.cewe.xtci.model;

/**
 * A yes/no value of the order service's answers and requests.
 */
public class InnerElementBoolean {

    private boolean mValue;

    public InnerElementBoolean() {
    }

    public InnerElementBoolean(boolean value) {
        mValue = value;
    }

    public boolean isValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }

    /**
     * optBoolean gives false for a value that is neither a boolean nor the text true or false, so
     * only an absent key or a JSON null gives null.
     */
    static InnerElementBoolean opt(org.json.JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? new InnerElementBoolean(json.optBoolean(key)) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InnerElementBoolean && ((InnerElementBoolean) o).mValue == mValue;
    }

    @Override
    public int hashCode() {
        return mValue ? 1 : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
