/*
 * Builds the widget for a Group by wrapping it in a WidgetGroup, whatever the group holds.
 */
package de.brilaro.cewe.grendelppm.util

import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import de.brilaro.cewe.wdyppm.v1.Group

object ProductSpecifics {

    fun createWidget(group: Group): WidgetWithBounds {
        return WidgetGroup(group)
    }
}
