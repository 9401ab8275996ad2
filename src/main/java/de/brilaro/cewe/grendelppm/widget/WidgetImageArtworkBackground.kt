/*
 * Draws an artwork background image, first setting surfaceColor to the theme's artwork background
 * color, or TRANSPARENT when the theme hides artwork backgrounds, before the base class builds it.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork
import de.brilaro.grendel.xml.Container

open class WidgetImageArtworkBackground(areaImageArtwork: AreaImageArtwork) : WidgetBaseImageById(areaImageArtwork.area, { areaImageArtwork.image }) {

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {

        var color = widgetContext.theme.artworkBackgroundSurfaceColor

        if (!widgetContext.theme.artworkBackgroundVisible) {
            color = SurfaceColor.TRANSPARENT
        }

        // Assigned on every build, so a theme change takes effect on the next build.
        surfaceColor = color

        return super.build(widgetContext, container)
    }
}
