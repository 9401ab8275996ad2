package de.brilaro.cewe.wci;

import de.brilaro.core.json.JSONObject;

/**
 * The design data of a case variant: the size of its design area in millimetres, its bleed, and
 * the corner radius of the case.
 */
public class VariantData {

    private final JSONObject json;

    public VariantData(JSONObject json) {
        this.json = json;
    }

    public String getProductCode() {
        return json.getString("productCode");
    }

    public double getWidthMM() {
        return number("widthMM", Double.NaN);
    }

    public double getHeightMM() {
        return number("heightMM", Double.NaN);
    }

    public double getBleedMM() {
        return number("bleedMM", 0);
    }

    public double getCornerRadiusMM() {
        return number("cornerRadiusMM", 0);
    }

    public JSONObject getJSON() {
        return json;
    }

    private double number(String key, double fallback) {
        Object v = json.has(key) ? json.get(key) : null;
        return v instanceof Number ? ((Number) v).doubleValue() : fallback;
    }
}
