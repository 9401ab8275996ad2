package de.brilaro.android.core.utils;

import android.content.Context;
import android.content.res.Configuration;

import de.brilaro.android.core.ui.lifecycle.UIController;

/**
 * Orientation of the device's screen.
 */
public final class UtilOrientation {

    private UtilOrientation() {
    }

    /**
     * @return true when the screen is currently wider than high
     */
    public static boolean isDeviceInLandscapeMode(Context context) {
        final Configuration cfg = context.getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The orientation of the activity the controller shows its states in.
     */
    public static boolean isDeviceInLandscapeMode(UIController<?> controller) {
        return isDeviceInLandscapeMode(controller.getContext());
    }
}
