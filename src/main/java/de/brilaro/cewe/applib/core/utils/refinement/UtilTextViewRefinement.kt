/*
 * Paints a TextView's text with a refinement gradient shader. The type is stored as a view tag,
 * and setting it applies the shader once. For any type other than NONE, it also starts an endless
 * animation whose every frame rebuilds the gradient from time and the current sensor rotation.
 */
package de.brilaro.cewe.applib.core.utils.refinement

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.wdyppm.v1.RefinementType

private fun setCurrentFrameRefinement(view: TextView, type: RefinementType) {
    val sensorRotation =
            when (type) {
            RefinementType.NONE -> {
                null
            }
            else -> {
                DeviceRotationSensorManager.getCurrentSensorRotation()
            }
        }
    // Always uses a fixed 1000 by 1000 frame, whatever the view's size; for NONE the shader
    // becomes null, removing the gradient.
    view.paint.shader = RefinementGradient.getCurrentFrameRefinementGradient(type, sensorRotation, 1000, 1000)
    view.invalidate()
}

private fun animateRefinementType(view: TextView) {
    setCurrentFrameRefinement(view, view.refinementType)
    // Needed for gradient shader on text
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, view.paint)
    when(view.refinementType) {
        RefinementType.NONE -> {
            // NONE gets no animation, so the plain text stays as drawn after the shader was
            // cleared above.
            view.animation = null
        }
        else -> {
            view.startAnimation(object: Animation() {
                init {
                    repeatCount = Animation.INFINITE
                }
                override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
                    // Reads the type from the tag each frame, so a later type change takes effect
                    // in the running animation.
                    setCurrentFrameRefinement(view, view.refinementType)
                }
            })
        }
    }
}

/**
 * If this text view is marked to have refinement (set with [setRefinementType]) the
 * refinement type is returned, [RefinementType.NONE] otherwise.
 */
val TextView.refinementType: RefinementType
    get() {
        // A missing tag or one holding another type yields NONE.
        return getTag(R.id.view_refinement_type) as? RefinementType ?: RefinementType.NONE
    }

/**
 * Sets the refinement type for the this text view.
 */
fun TextView.setRefinementType(value: RefinementType) {
    setTag(R.id.view_refinement_type, value)
    animateRefinementType(this)
}
