/*
 * Draws a grid over an area as stroked, unfilled rectangles held in one Matrix. build creates that
 * Matrix once, places it on the area, and reloads Style when the theme's grid style changes. It
 * then has makeRects clear and refill the Matrix before adding it to the container. Every other
 * column and every other row gets one rectangle, and the edges of these rectangles form the grid
 * lines.
 */
package de.brilaro.cewe.grendelppm.widget

import android.content.Context
import android.util.AttributeSet
import de.brilaro.cewe.grendelppm.R
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.grendelppm.util.setStrokeColor
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix
import de.brilaro.grendel.xml.Rectangle

/**
 * Contains a number of empty sub rects (styled) which should provide a grid appearance.
 */
open class WidgetGrid(private val area: Area, var surfaceColor: Int = SurfaceColor.OPAQUE) : Widget {

    private val mmPerPt = 0.35277778f
    private val mm10PerPt = mmPerPt * 10
    private lateinit var rectContainer: Matrix
    private var currentRectsX = 0
    private var currentRectsY = 0
    private lateinit var style: Style

    /**
     * The origin moves back half a stroke and the size grows by a whole stroke, so the outline
     * lies half a stroke outside the requested rectangle on all sides.
     */
    private fun setRect(rectangle: Rectangle, x: Float, y: Float, w: Float, h: Float) {
        rectangle.apply {
            strokeWidth = mm10PerPt.toDouble() * style.lineWidthPt
            this.x = x - strokeWidth / 2.0
            this.y = y - strokeWidth / 2.0
            this.width = w + strokeWidth
            this.height = h + strokeWidth
            setFillColor(0f, 0f, 0f, 0f)
            setStrokeColor(SurfaceColor.multiplyColors(style.lineColor, surfaceColor))
        }
    }

    private fun makeRects(context: WidgetContext) {

        val w = area.width
        val h = area.height
        val stepX = area.width / style.numRectsX
        val stepY = area.height / style.numRectsY

        rectContainer.clear()

        // Ten stroke widths: column rectangles overhang the top and bottom by this much, and row
        // rectangles overhang the sides, so only their cross edges lie inside the area.
        val lineOffset = (mm10PerPt.toDouble() * style.lineWidthPt * 10).toFloat()

        // Stepping two cells at a time from stepX fills every other column; e.g. width 300 with
        // three cells gives one rectangle from 100 to 200, which draws both inner lines.
        var x = stepX
        while (x < w) {
            Rectangle(context.grendelContext).apply {
                setRect(this, x, -lineOffset, stepX, h + 2 * lineOffset)
                rectContainer.add(this)
            }
            x += stepX * 2
        }

        var y = stepY
        while (y < h) {
            Rectangle(context.grendelContext).apply {
                setRect(this, -lineOffset, y, w + 2 * lineOffset, stepY)
                rectContainer.add(this)
            }
            y += stepY * 2
        }

        currentRectsX = style.numRectsX
        currentRectsY = style.numRectsY

    }

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        val gridStyleRes = widgetContext.theme.gridStyle

        // fully transparent surface: nothing to draw
        if ((surfaceColor shr 24 and 0xff) == 0) {
            return false
        }

        // Created once and reused; makeRects clears it, so repeated builds do not stack
        // rectangles.
        if (!this::rectContainer.isInitialized) {
            rectContainer = Matrix(widgetContext.grendelContext)

        }

        rectContainer.x = area.left.toDouble()
        rectContainer.y = area.top.toDouble()
        rectContainer.width = area.width.toDouble()
        rectContainer.height = area.height.toDouble()

        // Reread only on the first build or when the theme names a different style resource.
        if (!this::style.isInitialized || gridStyleRes != style.styleRes) {
            style = Style(widgetContext.context, null, gridStyleRes)
        }

        makeRects(widgetContext)

        container.add(rectContainer)

        return false
    }

    class Style(context: Context, attrs: AttributeSet? = null, val styleRes: Int = R.style.widgetGridMoveStyle) {
        val numRectsX: Int
        val numRectsY: Int
        val lineWidthPt: Float
        val lineColor: Int

        init {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.widgetGrid, R.attr.widgetGridStyle, styleRes)
            try {

                numRectsX = ta.getInt(R.styleable.widgetGrid_numCellsX, 0)
                numRectsY = ta.getInt(R.styleable.widgetGrid_numCellsY, 0)

                val px = ta.getDimensionPixelSize(R.styleable.widgetGrid_lineWidth, 0)
                val lw: Float
                // pixels to points
                if (px >= 0) {
                    // Points are 1/72 inch, so 4 px at 320 dpi gives 0.9 pt, which setRect turns
                    // into a stroke of about 3.175 tenths of a millimetre.
                    lw = (px * 72f) / context.resources.displayMetrics.densityDpi
                } else {
                    lw = 0f
                }
                lineWidthPt = lw

                lineColor = ta.getColor(R.styleable.widgetGrid_gridColor, -1)

            } finally {
                ta.recycle()
            }

        }
    }
}
