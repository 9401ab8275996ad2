/*
 * Picks the reverse-geocoder language by upper-casing the default locale's language code; a code
 * with no matching constant is logged and falls back to EN.
 */
package de.brilaro.cewe.applib.core.maic.service;

import de.obberix.maic.geocoder.ReverseGeocoderLanguage;

import java.util.Locale;

class MaicLanguage {

    static ReverseGeocoderLanguage getLocale() {
        ReverseGeocoderLanguage lang = null;
        try {
            lang = ReverseGeocoderLanguage.valueOf(Locale.getDefault().getLanguage().toUpperCase());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (lang == null) {
            lang = ReverseGeocoderLanguage.EN;
        }
        return lang;
    }

}
