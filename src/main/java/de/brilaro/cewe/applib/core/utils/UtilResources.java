package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads resource values that Resources has no direct getter for.
 */
public final class UtilResources {

    private UtilResources() {
    }

    /**
     * @return the float value of a dimen resource given as a plain number (type float)
     */
    public static float getFloat(Context context, int resId) {
        final TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }
}
