/*
 * A grid over an area whose surface color is refreshed from the detector's grid color for the
 * current theme on each build, before the grid base class builds it. The class is open, so
 * subclasses can extend it.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.AreaSelectionDetector
import de.brilaro.cewe.grendelppm.widget.WidgetGrid
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.grendel.xml.Container

open class WidgetGridIfSelected(area: Area) : WidgetGrid(area) {
    private val selectionDetector = AreaSelectionDetector(area)

    override fun build(widgetContext: WidgetContext, root: Container): Boolean {
        surfaceColor = selectionDetector.getCurrentGridSurfaceColor(widgetContext.theme)
        return super.build(widgetContext, root)
    }
}
