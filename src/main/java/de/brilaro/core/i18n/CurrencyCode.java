package de.brilaro.core.i18n;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A currency by its ISO 4217 code, e.g. EUR. There is one instance per code.
 */
public final class CurrencyCode {
    private static final Map<String, CurrencyCode> sCodes = new HashMap<>();

    private final String mIsoCode;

    private CurrencyCode(String isoCode) {
        mIsoCode = isoCode;
    }

    /**
     * The currency of the code (any case); an unknown code is an IllegalArgumentException.
     */
    public static synchronized CurrencyCode getByCode(String isoCode) {
        String code = isoCode.trim().toUpperCase(Locale.ROOT);
        CurrencyCode c = sCodes.get(code);
        if (c == null) {
            Currency.getInstance(code);
            c = new CurrencyCode(code);
            sCodes.put(code, c);
        }
        return c;
    }

    public String getISOCode() {
        return mIsoCode;
    }

    /**
     * The symbol in the default locale, e.g. "€" for EUR.
     */
    public String getSymbol() {
        return Currency.getInstance(mIsoCode).getSymbol(Locale.getDefault());
    }

    @Override
    public String toString() {
        return mIsoCode;
    }
}
