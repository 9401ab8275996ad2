/*
 * Builds each child widget in order into one shared container; count does not short-circuit, so
 * all children build, and the result is true if any child returned true.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.grendel.xml.Container

open class WidgetContainer(vararg children: Widget) : Widget {

    open val children = children.toList()

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        return buildChildren(widgetContext, container)
    }

    fun buildChildren(widgetContext: WidgetContext, container: Container): Boolean {
        return children.count { it.build(widgetContext, container) } > 0
    }
}
