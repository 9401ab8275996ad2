package de.brilaro.cewe.grendelppm.widget

import android.graphics.Color

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.grendel.xml.Container

/**
 * Displays the overlay of an artwork (such as the slip case over an event box's cover) on top of
 * everything, while the theme asks for it ([de.brilaro.cewe.grendelppm.context.RenderTheme.mSlipcaseOverlayVisible]).
 */
class WidgetSVGArtworkOverlay(areaSVGArtwork: AreaSVGArtwork) : WidgetBaseImageById(areaSVGArtwork.area, { areaSVGArtwork.overlay }) {

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        surfaceColor = if (widgetContext.theme.mSlipcaseOverlayVisible) Color.WHITE else Color.TRANSPARENT
        return super.build(widgetContext, container)
    }
}
