package de.brilaro.cewe.xtci;

import de.brilaro.core.collections.TypedMap;

import java.util.Locale;

/**
 * The order service's settings in the app's configuration: the service URL, the chosen trading
 * partner (keyaccount) and its country, the language, and the client's name and version.
 */
public class CWCXTCIService {

    public static final String KEY_URL = "xtci.url";
    public static final String KEY_KEYACCOUNT = "xtci.keyaccount";
    public static final String KEY_DEFAULT_KEYACCOUNT = "xtci.defaultKeyaccount";
    public static final String KEY_COUNTRY = "xtci.country";
    public static final String KEY_LANGUAGE = "xtci.language";
    public static final String KEY_CLIENT = "xtci.client";
    public static final String KEY_CLIENT_ID = "xtci.clientId";
    public static final String KEY_CLIENT_VERSION = "xtci.clientVersion";

    private final TypedMap mConfig;

    public CWCXTCIService(TypedMap config) {
        mConfig = config;
    }

    /**
     * The configured service, else the one named by the system property xtci.url, else the local
     * default.
     */
    public XTCIServerData getXTCIServerData() {
        String url = mConfig.getEntry(KEY_URL).getString();
        return url != null ? new XTCIServerData(url) : XTCIServerData.createTest();
    }

    /**
     * The chosen keyaccount (else the configured default, else DE_MC), in the chosen language and
     * country (else the device's language and the keyaccount's country).
     */
    public XTCIClientData getXTCIClientData() {
        Integer ka = getKeyaccount();
        if (ka == null) {
            ka = mConfig.getEntry(KEY_DEFAULT_KEYACCOUNT).getInt();
        }
        int keyaccount = ka != null ? ka : XTCIKeyaccount.DE_MC.getId();
        String country = getCountry();
        if (country == null) {
            country = countryOf(keyaccount);
        }
        String language = mConfig.getEntry(KEY_LANGUAGE).getString();
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        String client = mConfig.getEntry(KEY_CLIENT).getString();
        String version = mConfig.getEntry(KEY_CLIENT_VERSION).getString();
        Integer clientId = mConfig.getEntry(KEY_CLIENT_ID).getInt();
        return new XTCIClientData(clientId != null ? clientId : 0, keyaccount, new Locale(language, country), client != null ? client : "android",
                version != null ? version : "1");
    }

    private static String countryOf(int keyaccount) {
        for (XTCIKeyaccount k : XTCIKeyaccount.values()) {
            if (k.getId() == keyaccount) {
                return k.getLocale().getCountry();
            }
        }
        return XTCIKeyaccount.DE_MC.getLocale().getCountry();
    }

    /**
     * The chosen trading partner, null while none is chosen.
     */
    public Integer getKeyaccount() {
        return mConfig.getEntry(KEY_KEYACCOUNT).getInt();
    }

    public void setKeyaccount(int keyaccount) {
        mConfig.getEntry(KEY_KEYACCOUNT).setInt(keyaccount);
    }

    /**
     * ISO code of the chosen partner's country, null while none is chosen.
     */
    public String getCountry() {
        return mConfig.getEntry(KEY_COUNTRY).getString();
    }

    public void setCountry(String country) {
        mConfig.getEntry(KEY_COUNTRY).setString(country);
    }
}
