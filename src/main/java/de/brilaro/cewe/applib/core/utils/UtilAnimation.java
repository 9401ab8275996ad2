package de.brilaro.cewe.applib.core.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animations shared by the screens.
 */
public final class UtilAnimation {

    private static final long APPEARANCE_DURATION = 500L;

    private UtilAnimation() {
    }

    /**
     * Fades the view in from transparent; call it on the main thread.
     */
    public static void animateAppearance(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .setDuration(APPEARANCE_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
