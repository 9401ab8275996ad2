/*
 * Builds a Grendel alpha mask from the artwork area's SVG mask and draws the child widgets inside
 * it. The mask and its inner matrix are created on the first build and then reused. Each build
 * moves the mask to the area and shifts children into mask-local coordinates. The mask is added
 * only once its SVG is loaded, or is available despite an error.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.LoadingState
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.grendel.xml.AlphaMask
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Matrix

/**
 * Masks its children with the SVG mask of the given artwork area.
 */
class WidgetSVGArtworkMask(private val areaSVGArtwork: AreaSVGArtwork, vararg children: Widget) : WidgetContainer(*children) {
    /**
     * Kept across builds, so later builds update the same mask node instead of creating a new one.
     */
    private var grendelMask: AlphaMask? = null
    private var grendelMaskContentMatrix: Matrix? = null

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        if (grendelMask == null) {
            grendelMask = AlphaMask(widgetContext.grendelContext)
        }

        if (grendelMaskContentMatrix == null) {
            grendelMaskContentMatrix = Matrix(widgetContext.grendelContext)
            // The matrix is added to the mask only when it is created; children built into it are
            // what the mask clips.
            grendelMask?.add(grendelMaskContentMatrix!!)
        }

        areaSVGArtwork.mask?.let { mask ->
            val maskSvg = mask.toJson()
            if (maskSvg != null) {
                val area = areaSVGArtwork.area
                grendelMask?.x = area.left
                grendelMask?.y = area.top
                grendelMask?.width = area.width
                grendelMask?.height = area.height
                grendelMask?.mask = maskSvg

                // children are drawn in mask-local coordinates
                grendelMaskContentMatrix?.clear()
                grendelMaskContentMatrix?.reset()
                // For example, an area at left 10, top 20 gives translate(-10, -20), so a child at
                // (10, 20) lands at the mask origin.
                grendelMaskContentMatrix?.translate(-grendelMask!!.x, -grendelMask!!.y)

                val maskState = widgetContext.makeAvailable(maskSvg)

                when (maskState) {
                    is LoadingState.Loading -> {
                        // While the mask is still loading, nothing is added to the container and
                        // build returns false.
                        return false
                    }
                    is LoadingState.Error -> {
                        return false
                    }
                    is LoadingState.ErrorButAvailable -> {
                    }
                    is LoadingState.Success -> {
                    }
                }

                container.add(grendelMask!!)
                return super.build(widgetContext, grendelMaskContentMatrix!!)
            }
        }

        // Reached when the area has no mask or its JSON is null; no children are built.
        return false
    }
}
