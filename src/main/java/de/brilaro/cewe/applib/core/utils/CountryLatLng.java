package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The middle of each country the app sells in, for maps that have no location to start from.
 */
public final class CountryLatLng {

    /** Where a map starts for a country not in the table: the middle of central Europe. */
    private static final LatLng EUROPE = new LatLng(50.0, 10.0);

    private static final Map<String, LatLng> sCountries = new HashMap<>();

    static {
        sCountries.put("DE", new LatLng(51.16, 10.45));
        sCountries.put("AT", new LatLng(47.52, 14.55));
        sCountries.put("CH", new LatLng(46.82, 8.23));
        sCountries.put("NL", new LatLng(52.13, 5.29));
        sCountries.put("BE", new LatLng(50.50, 4.47));
        sCountries.put("LU", new LatLng(49.82, 6.13));
        sCountries.put("FR", new LatLng(46.23, 2.21));
        sCountries.put("GB", new LatLng(55.38, -3.44));
        sCountries.put("IE", new LatLng(53.41, -8.24));
        sCountries.put("DK", new LatLng(56.26, 9.50));
        sCountries.put("SE", new LatLng(60.13, 18.64));
        sCountries.put("NO", new LatLng(60.47, 8.47));
        sCountries.put("FI", new LatLng(61.92, 25.75));
        sCountries.put("PL", new LatLng(51.92, 19.15));
        sCountries.put("CZ", new LatLng(49.82, 15.47));
        sCountries.put("SK", new LatLng(48.67, 19.70));
        sCountries.put("HU", new LatLng(47.16, 19.50));
        sCountries.put("SI", new LatLng(46.15, 14.99));
        sCountries.put("HR", new LatLng(45.10, 15.20));
        sCountries.put("ES", new LatLng(40.46, -3.75));
        sCountries.put("PT", new LatLng(39.40, -8.22));
        sCountries.put("IT", new LatLng(41.87, 12.57));
    }

    private CountryLatLng() {
    }

    /**
     * @return the middle of the country of the app's current locale
     */
    public static LatLng getLatLngForCurrentLocale(Context context) {
        final Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        final LatLng latLng = sCountries.get(locale.getCountry().toUpperCase(Locale.ROOT));
        return latLng != null ? latLng : EUROPE;
    }
}
