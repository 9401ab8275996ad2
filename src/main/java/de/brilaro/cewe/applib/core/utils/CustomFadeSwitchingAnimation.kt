package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.provider.Settings
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import de.brilaro.android.core.ui.lifecycle.CustomSwitchingAnimation

/*
 * Custom Animations for Layout Elements
 */
object CustomFadeSwitchingAnimation : CustomSwitchingAnimation {

    override fun getDisappearAnimation(context: Context, forward: Boolean): Animation {
        val disappearingAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 300L;// duration in milliseconds, scaled by the system animator duration scale
            // If the setting is absent the default 1 keeps the full duration; with scale 0.5 it
            // lasts 150 ms.
            scaleCurrentDuration(Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f))

            interpolator = DecelerateInterpolator();
            // Keeps the view fully transparent after the fade ends.
            fillAfter = true
        }

        return disappearingAnimation
    }

    override fun getAppearAnimation(context: Context, forward: Boolean): Animation? {
        // appearing is without animation
        return null
    }
}
