package de.brilaro.cewe.cmp2;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Answer of the discovery call: the base URL of the cloud API service to use.
 */
public class CMPDiscovery {

    @Nonnull
    private final String url;

    public CMPDiscovery(@Nonnull String url) {
        this.url = url;
    }

    @Nonnull
    public String getUrl() {
        return url;
    }

    /**
     * Reads {"url": "..."}.
     */
    @Nonnull
    public static CMPResponseFactory<CMPDiscovery> factory() {
        return json -> new CMPDiscovery(new JSONObject(json).getString("url"));
    }
}
