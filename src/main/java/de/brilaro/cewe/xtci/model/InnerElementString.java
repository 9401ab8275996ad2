package de.brilaro.cewe.xtci.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A text value of the order service's answers and requests.
 */
public class InnerElementString implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mValue;

    public InnerElementString() {
    }

    public InnerElementString(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    static InnerElementString opt(org.json.JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? new InnerElementString(json.optString(key)) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InnerElementString && Objects.equals(mValue, ((InnerElementString) o).mValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mValue);
    }

    /**
     * The value itself, so the element can be formatted into texts directly.
     */
    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
