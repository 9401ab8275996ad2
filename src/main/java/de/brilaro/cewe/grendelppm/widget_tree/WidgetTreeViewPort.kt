package de.brilaro.cewe.grendelppm.widget_tree

import android.graphics.Matrix

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.grendel.xml.Element

/**
 * Shows a widget in the render context: its bounds are scaled to fit inside the context less the
 * padding, keeping their aspect ratio, and centred.
 */
class WidgetTreeViewPort(private val widget: WidgetWithBounds) : WidgetTree {

    private var rootMatrix: de.brilaro.grendel.xml.Matrix? = null
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    /**
     * The transform from widget coordinates to pixels of the view, null before the first build.
     */
    @Volatile
    var scaledRootMatrix: Matrix? = null
        private set

    override val root: Element
        get() = rootMatrix ?: throw IllegalStateException("build first")

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
    }

    override fun build(widgetContext: WidgetContext): Boolean {
        val grendelContext = widgetContext.grendelContext
        val matrix = rootMatrix ?: de.brilaro.grendel.xml.Matrix(grendelContext).also { rootMatrix = it }
        matrix.clear()
        matrix.reset()

        val bounds = widget.bounds
        val availableWidth = (grendelContext?.width ?: 0) - paddingLeft - paddingRight
        val availableHeight = (grendelContext?.height ?: 0) - paddingTop - paddingBottom
        val transform = Matrix()
        if (bounds.width() > 0 && bounds.height() > 0 && availableWidth > 0 && availableHeight > 0) {
            val scale = minOf(availableWidth / bounds.width(), availableHeight / bounds.height())
            // e.g. bounds 200x100 in 400x400 give scale 2 and 100 pixels above and below
            val dx = paddingLeft + (availableWidth - bounds.width() * scale) / 2f
            val dy = paddingTop + (availableHeight - bounds.height() * scale) / 2f
            transform.setTranslate(-bounds.left, -bounds.top)
            transform.postScale(scale, scale)
            transform.postTranslate(dx, dy)
        }
        matrix.setMatrix(FloatArray(9).also { transform.getValues(it) }.map { it.toDouble() }.toDoubleArray())
        scaledRootMatrix = transform

        return widget.build(widgetContext, matrix)
    }
}
