/*
 * Exposes a root element and a build step against a WidgetContext that returns a Boolean.
 */
package de.brilaro.cewe.grendelppm.widget_tree

import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.grendel.xml.Element

interface WidgetTree {
    val root: Element

    fun build(widgetContext: WidgetContext): Boolean
}
