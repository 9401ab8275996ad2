package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.LoadingState
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.grendelppm.util.getImageMatrixD
import de.brilaro.cewe.grendelppm.util.setSurfaceColor
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Image
import de.brilaro.grendel.xml.Matrix

/**
 * Draws the image of an image area through the area's image matrix, which maps image pixels into
 * the area. With [cropToArea] only the part inside the area shows (the content); without it the
 * whole image shows (the ghost image of a selected area).
 */
open class WidgetImage(private val areaImage: AreaImage, private val cropToArea: Boolean, var surfaceColor: Int = SurfaceColor.OPAQUE) : Widget {

    private var grendelRotation: Matrix? = null
    private var grendelArea: Matrix? = null
    private var grendelImage: Image? = null

    /**
     * Returns false on every path, like the other image widgets; a loading image is picked up by
     * the rebuild that its decoding triggers.
     */
    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        // fully transparent surface: nothing to draw
        if ((surfaceColor shr 24 and 0xff) == 0) {
            return false
        }
        val imageId = areaImage.image?.toJson() ?: return false
        when (widgetContext.makeAvailable(imageId)) {
            is LoadingState.Loading, is LoadingState.Error -> return false
            is LoadingState.ErrorButAvailable, is LoadingState.Success -> {}
        }
        val size = IntArray(2)
        widgetContext.bindings?.getBitmapSize(imageId, size) ?: return false

        val area = areaImage.area
        val rotation = grendelRotation ?: Matrix(widgetContext.grendelContext).also { grendelRotation = it }
        val inner = grendelArea ?: Matrix(widgetContext.grendelContext).also { grendelArea = it }
        val image = grendelImage ?: Image(widgetContext.grendelContext).also { grendelImage = it }

        // the area turns around its centre
        rotation.clear()
        rotation.setMatrix(android.graphics.Matrix().apply {
            setRotate(area.rotation.toFloat(), area.left + area.width / 2f, area.top + area.height / 2f)
        }.let { m -> FloatArray(9).also { m.getValues(it) }.map { it.toDouble() }.toDoubleArray() })

        inner.clear()
        inner.x = area.left.toDouble()
        inner.y = area.top.toDouble()
        // a matrix without a size does not crop
        inner.width = if (cropToArea) area.width.toDouble() else 0.0
        inner.height = if (cropToArea) area.height.toDouble() else 0.0
        inner.setMatrix(areaImage.getImageMatrixD())

        image.x = 0f
        image.y = 0f
        image.width = size[0].toFloat()
        image.height = size[1].toFloat()
        image.id = imageId
        image.setSurfaceColor(surfaceColor)

        inner.add(image)
        rotation.add(inner)
        container.add(rotation)
        return false
    }
}
