package de.brilaro.cewe.wci;

import de.brilaro.core.json.JSONObject;

/**
 * Production facts of a case product for a trading partner: the printed area in millimetres and
 * the resolution it is printed with, to check that a design is scaled right.
 */
public class ProductInfo {

    private final JSONObject json;

    public ProductInfo(JSONObject json) {
        this.json = json;
    }

    public int getArticleId() {
        return json.getInt("articleId");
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

    public int getDpi() {
        return json.optInt("dpi", 300);
    }

    public JSONObject getJSON() {
        return json;
    }

    private double number(String key, double fallback) {
        Object v = json.has(key) ? json.get(key) : null;
        return v instanceof Number ? ((Number) v).doubleValue() : fallback;
    }
}
