package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.grendel.xml.Container

interface Widget {
    /**
     * Build the local widget into the given grendel container.
     */
    fun build(widgetContext: WidgetContext, container: Container): Boolean
    /**
     * No-op by default, so widgets holding nothing need not override it.
     */
    fun destroy() {}
}
