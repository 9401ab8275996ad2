package de.brilaro.android.core.geo;

import android.content.Context;
import android.location.LocationManager;

/**
 * The location services of the device.
 */
public final class Locatiety {

    private Locatiety() {
    }

    /**
     * @return true when the device can find its location: GPS or the network provider is on
     */
    public static boolean isLocationServiceAvailable(Context context) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException | SecurityException e) {
            return false;
        }
    }
}
