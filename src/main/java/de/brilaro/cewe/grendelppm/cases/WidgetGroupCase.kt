/*
 * Builds the widget tree for one product group. It collects the group's image artwork, SVG artwork
 * and image areas, wraps each in its widget type, and stacks them into a fixed child order. Bounds
 * come from the single-page-bleed plane, so the container's extent follows that plane's inset
 * rather than the areas themselves.
 */
package de.brilaro.cewe.grendelppm.cases

import android.graphics.RectF

import de.brilaro.cewe.grendelppm.widget.Widget
import de.brilaro.cewe.grendelppm.widget.WidgetContainer
import de.brilaro.cewe.grendelppm.widget.WidgetImage
import de.brilaro.cewe.grendelppm.widget.WidgetImageArtworkBackground
import de.brilaro.cewe.grendelppm.widget.WidgetSVGArtworkForeground
import de.brilaro.cewe.grendelppm.widget.WidgetSVGArtworkMask
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetGhostImageIfSelected
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetGridIfSelected
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType

class WidgetGroupCase(group: Group) : WidgetContainer(), WidgetWithBounds {
    override val bounds: RectF

    override val children: List<Widget>

    init {
        val plane = group.getPlane(PlaneType.SinglePageBleed)
        bounds = plane.inset.let { RectF(it.left, it.top, it.right, it.bottom) }
        val sortedAreas = group.sortedAreas

        // An area carrying more than one of these abstractions appears in each matching list. All
        // three lists keep the sortedAreas order.
        val artworkBackground = sortedAreas.mapNotNull { area ->
            if (area.hasAbstraction(AreaImageArtwork::class.java)) {
                area.getAbstraction(AreaImageArtwork::class.java)
            } else null
        }
        val artworkForeground = sortedAreas.mapNotNull { area ->
            if (area.hasAbstraction(AreaSVGArtwork::class.java)) {
                area.getAbstraction(AreaSVGArtwork::class.java)
            } else null
        }
        val images = sortedAreas.mapNotNull { area ->
            if (area.hasAbstraction(AreaImage::class.java)) {
                area.getAbstraction(AreaImage::class.java)
            } else null
        }

        val background = artworkBackground.map { WidgetImageArtworkBackground(it) }
        // Each SVG artwork yields its own mask widget holding all of the inner widgets, so with
        // two SVG artworks every image is wrapped twice. With none, the result is empty: images
        // and selection grids vanish from children while ghost images remain.
        val mask: (List<Widget>) -> List<Widget> =
            { inner -> artworkForeground.map { WidgetSVGArtworkMask(it, *inner.toTypedArray()) } }
        val foreground = artworkForeground.map { WidgetSVGArtworkForeground(it) }
        val selectionGrids =
            images.map { WidgetGridIfSelected(it.area) }
        val imageWidgets = images.map { WidgetImage(it, true) }
        val ghostImages = images.map { WidgetGhostImageIfSelected(it) }

        // background is artwork image
        // foreground is artwork svg
        // images and their selection grids are wrapped by every svg artwork mask
        children = background +
                ghostImages +
                mask(imageWidgets + selectionGrids) +
                foreground
    }
}
