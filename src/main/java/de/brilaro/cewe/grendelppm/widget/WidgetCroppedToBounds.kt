/*
 * Builds its children into a grendel matrix placed and sized to the given bounds rather than into
 * the outer container. The matrix is created once, then cleared and reset on every build so it
 * holds only the current build's children.
 */
package de.brilaro.cewe.grendelppm.widget

import android.graphics.RectF

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

/**
 * Crops the given children to the provided bounds.
 */
class WidgetCroppedToBounds(private val bounds: RectF, vararg children: Widget) : WidgetContainer(*children) {


    private lateinit var grendelCropContentMatrix: Matrix

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {

        if (!::grendelCropContentMatrix.isInitialized) {
            grendelCropContentMatrix = Matrix(widgetContext.grendelContext)
        }
        grendelCropContentMatrix.clear()
        grendelCropContentMatrix.reset()
        grendelCropContentMatrix.x = bounds.left.toDouble()
        grendelCropContentMatrix.y = bounds.top.toDouble()
        grendelCropContentMatrix.width = bounds.width().toDouble()
        grendelCropContentMatrix.height = bounds.height().toDouble()
        // Offsets content by the negated origin, so bounds at left 10, top 20 give translate(-10,
        // -20).
        grendelCropContentMatrix.translate(-grendelCropContentMatrix.getX(), -grendelCropContentMatrix.getY())

        container.add(grendelCropContentMatrix)

        return super.build(widgetContext, grendelCropContentMatrix)
    }
}
