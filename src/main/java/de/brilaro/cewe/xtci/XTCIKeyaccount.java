package de.brilaro.cewe.xtci;

import java.util.Locale;

/**
 * Known trading partners (keyaccounts) of the order service with the locale they sell in.
 */
public enum XTCIKeyaccount {
    /**
     * The German mobile client keyaccount; used for reachability checks.
     */
    DE_MC(8001, Locale.GERMANY);

    private final int mId;
    private final Locale mLocale;

    XTCIKeyaccount(int id, Locale locale) {
        mId = id;
        mLocale = locale;
    }

    public int getId() {
        return mId;
    }

    public Locale getLocale() {
        return mLocale;
    }
}
