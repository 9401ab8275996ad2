/*
 * Turns a Group into an ordered list of child widgets, bounded by the inset of its SinglePageCut
 * plane. Each pass over sortedAreas picks one kind of abstraction, so within a category the
 * children keep the areas' sorted order. Image artwork comes first, then a ghost widget for each
 * image area, then all content wrapped as one widget, then SVG artwork foregrounds, then overlays.
 */
package de.brilaro.cewe.grendelppm.widget

import android.graphics.RectF
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetContentImageWithGridSelectable
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetContentSVGSelectable
import de.brilaro.cewe.grendelppm.widget.selectable.WidgetGhostImageIfSelected
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork
import de.brilaro.cewe.wdyppm.v1.AreaSVG
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.PlaneType

class WidgetGroup(group: Group) : WidgetWithBounds, WidgetContainer() {

    override val bounds: RectF
    override val children: List<Widget>

    init {
        val plane = group.getPlane(PlaneType.SinglePageCut)
        // Bounds come from the plane's inset edges and are given to the cropping wrapper when no
        // mask is found.
        bounds = plane.inset.let { RectF(it.left, it.top, it.right, it.bottom) }

        val sortedAreas = group.sortedAreas

        // first add image artwork
        val artworkImages = ArrayList<WidgetImageArtworkBackground>()
        for (area in sortedAreas) {

            val artworkImage = if (area.hasAbstraction(AreaImageArtwork::class.java)) area.getAbstraction(AreaImageArtwork::class.java) else null
            if (artworkImage != null) {
                artworkImages.add(WidgetImageArtworkBackground(artworkImage))
            }
        }

        // second add svg artwork as foreground?
        val svgForegrounds = ArrayList<WidgetSVGArtworkForeground>()
        for (area in sortedAreas) {

            val artworkSVG = if (area.hasAbstraction(AreaSVGArtwork::class.java)) area.getAbstraction(AreaSVGArtwork::class.java) else null
            if (artworkSVG != null) {
                svgForegrounds.add(WidgetSVGArtworkForeground(artworkSVG))
            }
        }

        // Each AreaImage area gets both a ghost widget here and a content widget in the next pass.
        val ghostImages = ArrayList<WidgetGhostImageIfSelected>()
        for (area in sortedAreas) {

            val areaImage = if (area.hasAbstraction(AreaImage::class.java)) area.getAbstraction(AreaImage::class.java) else null
            if (areaImage != null) {
                ghostImages.add(WidgetGhostImageIfSelected(areaImage))
            }
        }

        // third add content
        val content = ArrayList<Widget>()
        // An area with both an AreaImage and an AreaSVG yields only the image widget; areas with
        // neither add nothing.
        for (area in sortedAreas) {
            var widget: Widget? = null
            if (area.hasAbstraction(AreaImage::class.java)) {
                val areaImage = area.getAbstraction(AreaImage::class.java)
                widget = WidgetContentImageWithGridSelectable(areaImage)
            }
            if (widget == null) {
                if (area.hasAbstraction(AreaSVG::class.java)) {
                    val svgContent = area.getAbstraction(AreaSVG::class.java)
                    widget = WidgetContentSVGSelectable(svgContent)
                }
            }

            if (widget != null) {
                content.add(widget)
            }
        }

        // forth: check if a svg mask is in place and try to wrap content in it
        val svgArtworks = ArrayList<AreaSVGArtwork>()
        for (area in sortedAreas) {

            val artworkSVG = if (area.hasAbstraction(AreaSVGArtwork::class.java)) area.getAbstraction(AreaSVGArtwork::class.java) else null
            if (artworkSVG != null) {
                svgArtworks.add(artworkSVG)
            }
        }

        val wrappedContent: Widget
        // Only the first SVG artwork with a mask is used; without one, content is cropped to the
        // group bounds instead.
        val foundMask = svgArtworks.find { artworkSVG -> artworkSVG.mask != null }
        if (foundMask == null) {
            wrappedContent = WidgetCroppedToBounds(bounds, *content.toTypedArray())
        } else {
            wrappedContent = WidgetSVGArtworkMask(foundMask, *content.toTypedArray())
        }

        // The same AreaSVGArtwork can appear twice here, once as a foreground and again as an
        // overlay when its overlay is set.
        children = artworkImages + ghostImages + wrappedContent + svgForegrounds +
                svgArtworks.filter { it.overlay != null }.map { WidgetSVGArtworkOverlay(it) }

    }

}
