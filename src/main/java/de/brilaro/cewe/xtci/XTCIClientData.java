package de.brilaro.cewe.xtci;

import java.util.Locale;

/**
 * Who talks to the order service: the app's client id, the trading partner (keyaccount), the
 * locale its catalogue is asked in, and the client's name and version that each request carries.
 */
public class XTCIClientData {

    private final int mClientId;
    private final int mKeyaccountId;
    private final Locale mLocale;
    private final String mClientName;
    private final String mClientVersion;

    public XTCIClientData(int clientId, int keyaccountId, Locale locale, String clientName, String clientVersion) {
        mClientId = clientId;
        mKeyaccountId = keyaccountId;
        mLocale = locale;
        mClientName = clientName;
        mClientVersion = clientVersion;
    }

    /**
     * Client data of the given keyaccount in its own locale, for checks outside a configured app.
     */
    public static XTCIClientData createTest(XTCIKeyaccount keyaccount) {
        return new XTCIClientData(0, keyaccount.getId(), keyaccount.getLocale(), "test", "0");
    }

    /**
     * The app's id as a client of the order service.
     */
    public int getClientId() {
        return mClientId;
    }

    public int getKeyaccountId() {
        return mKeyaccountId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getClientName() {
        return mClientName;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    @Override
    public String toString() {
        return "XTCIClientData{" + mKeyaccountId + ", " + mLocale + ", " + mClientName + " " + mClientVersion + "}";
    }
}
