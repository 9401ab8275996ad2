/*
 * Stacks an image and a grid over the same area. On every build the image's surface color is taken
 * from the selection detector for the current theme, then the container builds both children.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.AreaSelectionDetector
import de.brilaro.cewe.grendelppm.widget.Widget
import de.brilaro.cewe.grendelppm.widget.WidgetContainer
import de.brilaro.cewe.grendelppm.widget.WidgetImage
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.grendel.xml.Container

class WidgetContentImageWithGridSelectable(areaImage: AreaImage) : WidgetContainer() {
    private val image = WidgetImage(areaImage, true)
    private val selectionDetector = AreaSelectionDetector(areaImage.area)
    private val gridIfSelected = WidgetGridIfSelected(areaImage.area)
    override val children: List<Widget> = listOf(image, gridIfSelected)

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        // This is set before super.build, so the child image is built with the color for the
        // current theme and selection state.
        image.surfaceColor = selectionDetector.getCurrentSurfaceColor(widgetContext.theme)

        return super.build(widgetContext, container)
    }
}
