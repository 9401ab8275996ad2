package de.brilaro.cewe.wci;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.http_utils.SimpleHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Client of the phone case service: device names, the case products of a device, production facts
 * and design data of a variant, and the variant's outline (SVG) and picture (PNG). All calls are
 * GETs below the base URL with JSON answers; device lists and product data are cached for a day.
 */
public class WCI {

    private static final long CACHE_MS = TimeUnit.DAYS.toMillis(1);

    private final String baseUrl;

    public WCI(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject getJSON(String path, long maxAgeMs) throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        byte[] content = SimpleHttp.getResponse(baseUrl + path, maxAgeMs, null).content;
        return new JSONObject(new String(content, StandardCharsets.UTF_8));
    }

    /**
     * Marketing names of the devices whose name contains the query (ignoring case), best match
     * first; without a query the service's default devices, the first being the default device.
     */
    public String[] getDeviceNames(String query) throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        JSONArray a = getJSON("/devices" + (query != null ? "?query=" + enc(query) : ""), CACHE_MS).getJSONArray("devices");
        String[] names = new String[a.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = a.getString(i);
        }
        return names;
    }

    /**
     * The case products for the device with the given marketing name.
     */
    public List<Product> getProducts(String marketingName) throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        JSONArray a = getJSON("/products?device=" + enc(marketingName), CACHE_MS).getJSONArray("products");
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            products.add(Product.fromJSON(a.getJSONObject(i)));
        }
        return products;
    }

    public ProductInfo getProductInfo(int articleId, String productCode, int keyaccountId)
            throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        return new ProductInfo(getJSON("/productInfo?articleId=" + articleId + "&productCode=" + enc(productCode)
                + "&keyaccount=" + keyaccountId, CACHE_MS));
    }

    public VariantData getProductVariantData(String productCode) throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        return new VariantData(getJSON("/variantData?productCode=" + enc(productCode), CACHE_MS));
    }

    /**
     * URL of a file of the variant's product data: "svg" its outline with the camera cut-outs,
     * "png" the picture of the case.
     */
    public String getProductDataUrl(String productCode, String type) {
        return baseUrl + "/productData/" + enc(productCode) + "." + type;
    }

    public InputStream getProductSVG(String productCode) throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        return new ByteArrayInputStream(SimpleHttp.getResponse(getProductDataUrl(productCode, "svg"), CACHE_MS, null).content);
    }

    public InputStream getProductPNG(String productCode) throws IOException, InterruptedException, SimpleHttp.UnexpectedResponse {
        return new ByteArrayInputStream(SimpleHttp.getResponse(getProductDataUrl(productCode, "png"), CACHE_MS, null).content);
    }
}
