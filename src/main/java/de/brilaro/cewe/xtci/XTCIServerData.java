package de.brilaro.cewe.xtci;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the order service is: the base URL that the operation names are appended to.
 */
public class XTCIServerData {

    /**
     * System property that names the order service's base URL; the app's configuration sets the
     * same value for the configured service.
     */
    public static final String PROPERTY_URL = "xtci.url";
    public static final String DEFAULT_URL = "http://localhost:8183/xtci";

    private final URL mUrl;

    public XTCIServerData(URL url) {
        mUrl = url;
    }

    public XTCIServerData(String url) {
        this(toURL(url));
    }

    /**
     * The server named by the system property xtci.url, else the local default.
     */
    public static XTCIServerData createTest() {
        return new XTCIServerData(System.getProperty(PROPERTY_URL, DEFAULT_URL));
    }

    public URL getUrl() {
        return mUrl;
    }

    private static URL toURL(String url) {
        try {
            return new URL(url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid order service url: " + url, e);
        }
    }

    @Override
    public String toString() {
        return mUrl.toString();
    }
}
