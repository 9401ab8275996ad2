package de.brilaro.cewe.wci;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone case product of the case service for one device: the article it is ordered as, the
 * device's model and vendor, and its variants (case types), each with its own product code.
 */
public class Product {

    private int productId;
    private String model;
    private String vendor;
    private List<Variant> variants = new ArrayList<>();

    public static Product fromJSON(JSONObject json) {
        Product p = new Product();
        p.productId = json.getInt("productId");
        p.model = json.optString("model", null);
        p.vendor = json.optString("vendor", null);
        JSONArray a = json.optJSONArray("variants");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject v = a.getJSONObject(i);
            Variant variant = new Variant();
            variant.productCode = v.getString("productCode");
            variant.variant = v.getString("variant");
            variant.version = v.optString("version", null);
            p.variants.add(variant);
        }
        return p;
    }

    /**
     * The article id of the case product.
     */
    public int getProductId() {
        return productId;
    }

    public String getModel() {
        return model;
    }

    public String getVendor() {
        return vendor;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * One case type of a product: its product code, the type name and the data version.
     */
    public static class Variant {
        private String productCode;
        private String variant;
        private String version;

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getVariant() {
            return variant;
        }

        public void setVariant(String variant) {
            this.variant = variant;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
