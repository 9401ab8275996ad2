package de.brilaro.cewe.cmp2.system.redirect;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Answer of the redirect call: the URL of a web page of the cloud service.
 */
public class CMPUrl {

    @Nonnull
    private final String url;

    public CMPUrl(@Nonnull String url) {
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
    public static CMPResponseFactory<CMPUrl> factory() {
        return json -> new CMPUrl(new JSONObject(json).getString("url"));
    }
}
