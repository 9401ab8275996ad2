package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.view.animation.Animation;

/**
 * The animations of a switch between two user interface states.
 */
public interface CustomSwitchingAnimation {

    /**
     * @param forward true when going forward, false when going back
     * @return the animation of the state that leaves, or null for none
     */
    Animation getDisappearAnimation(Context context, boolean forward);

    /**
     * @param forward true when going forward, false when going back
     * @return the animation of the state that comes, or null for none
     */
    Animation getAppearAnimation(Context context, boolean forward);
}
