/*
 * Builds a repeating linear gradient for a refinement type whose start point drifts diagonally
 * over time and is shifted by a rotation array, spanning one frame so the colours tile.
 */
package de.brilaro.cewe.applib.core.utils.refinement

import android.graphics.LinearGradient
import android.graphics.Shader
import de.brilaro.cewe.wdyppm.v1.RefinementType

object RefinementGradient {
    /** Returns a gradient for the refinement type and the sensor rotation.  */
    @JvmStatic
    fun getCurrentFrameRefinementGradient(refinementType: RefinementType, rotation: FloatArray?, frameWidth: Int, frameHeight: Int): LinearGradient? {
        if (refinementType == RefinementType.NONE) {
            return null
        }
        val refinementColors: IntArray = RefinementColors.getRefinementColors(refinementType)

        // Phase goes from 0 to 1 every 20 seconds; 10 s into a cycle gives 0.5, so offset 500 on a
        // 1000-wide frame.
        val phase: Float = (System.currentTimeMillis() * 0.05 / 1000.0 % 1.0).toFloat()

        var offsetX: Float = frameWidth * phase
        var offsetY = frameHeight * phase


        // Uses the first two rotation values as fractions of frame size, so the array needs at
        // least two elements.
        if (rotation != null) {
            val curX: Float = rotation!!.get(0)
            val curY: Float = rotation!!.get(1)

            offsetX -= curX * frameWidth
            offsetY -= curY * frameHeight
        }
        return LinearGradient(offsetX, offsetY, offsetX + frameWidth.toFloat(), offsetY + frameHeight.toFloat(), refinementColors, null, Shader.TileMode.REPEAT)
    }
}
