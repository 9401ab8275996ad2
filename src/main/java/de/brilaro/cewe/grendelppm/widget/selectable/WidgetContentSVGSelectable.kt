/*
 * An SVG widget whose surface color is recomputed from its area's selection detector and the
 * current theme on every build, just before the SVG base class builds it.
 */
package de.brilaro.cewe.grendelppm.widget.selectable

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.AreaSelectionDetector
import de.brilaro.cewe.grendelppm.widget.WidgetSVG
import de.brilaro.cewe.wdyppm.v1.AreaSVG
import de.brilaro.grendel.xml.Container

class WidgetContentSVGSelectable(areaSVG: AreaSVG) : WidgetSVG(areaSVG) {
    private val selectionDetector = AreaSelectionDetector(areaSVG.area)

    override fun build(widgetContext: WidgetContext, root: Container): Boolean {
        surfaceColor = selectionDetector.getCurrentSurfaceColor(widgetContext.theme)
        return super.build(widgetContext, root)
    }
}
