/*
 * An image widget, constructed with false where the grid variant passes true. On every build its
 * surface color comes from the detector's ghost-image color for the current theme, and then the
 * image base class builds it.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.AreaSelectionDetector
import de.brilaro.cewe.grendelppm.widget.WidgetImage
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.grendel.xml.Container

class WidgetGhostImageIfSelected(areaImage: AreaImage) : WidgetImage(areaImage, false) {
    private val selectionDetector = AreaSelectionDetector(areaImage.area)

    override fun build(widgetContext: WidgetContext, root: Container): Boolean {
        surfaceColor = selectionDetector.getCurrentGhostImageSurfaceColor(widgetContext.theme)
        return super.build(widgetContext, root)
    }
}
