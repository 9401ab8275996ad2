package de.brilaro.core.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A country by its ISO 3166 alpha-2 code, e.g. DE. There is one instance per code.
 */
public final class CountryCode {
    private static final Map<String, CountryCode> sCodes = new HashMap<>();

    private final String mCode;

    private CountryCode(String code) {
        mCode = code;
    }

    /**
     * The country of the two-letter code (any case); a code that is no ISO country is an
     * IllegalArgumentException.
     */
    public static synchronized CountryCode getByCode(String code) {
        String c = code.trim().toUpperCase(Locale.ROOT);
        CountryCode cc = sCodes.get(c);
        if (cc == null) {
            boolean known = false;
            for (String iso : Locale.getISOCountries()) {
                if (iso.equals(c)) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                throw new IllegalArgumentException("no ISO country: " + code);
            }
            cc = new CountryCode(c);
            sCodes.put(c, cc);
        }
        return cc;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
