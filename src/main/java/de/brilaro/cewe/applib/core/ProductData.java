/*
 * Holds two product display names in static fields that are loaded lazily from string resources. A
 * setter called before the first get overrides the resource text, and setting null makes the next
 * get reload it. getDefaultPhotoprintProductName always reads the resource and skips the cached
 * value.
 */
package de.brilaro.cewe.applib.core;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class ProductData {

    private static String sPhotoprintProductName;
    /**
     * Resource id shared by the cached photo-print getter and the default getter.
     */
    private static int _FOTO_STRING_RESOURCE = R.string.fotos;

    private static String sCreativePrintProductName;

    public static String getPhotoprintProductName(Context context) {
        if (sPhotoprintProductName == null) {
            sPhotoprintProductName = context.getResources().getString(_FOTO_STRING_RESOURCE);
        }
        return sPhotoprintProductName;
    }

    public static String getDefaultPhotoprintProductName(Context context) {
        return context.getResources().getString(_FOTO_STRING_RESOURCE);
    }

    public static void setPhotoprintProductName(String photoprintProductName) {
        ProductData.sPhotoprintProductName = photoprintProductName;
    }

    public static String getCreativePrintProductName(Context context) {

        if (sCreativePrintProductName == null) {
            sCreativePrintProductName = context.getResources().getString(R.string.pl_product_creative_photos);
        }
        return sCreativePrintProductName;
    }

    public static void setCreativePrintProductName(String creativePrintProductName) {
        ProductData.sCreativePrintProductName = creativePrintProductName;
    }
}
