package de.brilaro.cewe.resources.provider.translationprovider;

import de.brilaro.core.i18n.CountryCode;

import java.util.Locale;

/**
 * Names of the resources' entities in the user's language, e.g. the name of a country as a
 * postcard's address shows it.
 */
public class TranslationProvider {

    /**
     * The name of the country in the language of the locale, e.g. "Frankreich" for FR in German.
     *
     * @return the name; the country's code where no name is known; null for no country
     */
    public String translateToNative(CountryCode country, Locale locale) {
        if (country == null) {
            return null;
        }
        return new Locale("", country.getCode()).getDisplayCountry(locale);
    }
}
