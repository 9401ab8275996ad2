/*
 * Places one grendel image covering the area into a container, showing the image whose id comes
 * from the supplied provider. The image object is created once and reused, and each build
 * refreshes its geometry, id and color. It is added only when the context reports that id as
 * loaded or available despite an error, and build returns false on every path.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.LoadingState
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.setSurfaceColor
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.grendel.xml.Container
import de.brilaro.grendel.xml.Image

import std.datasource.abstractions.dao.Id

open class WidgetBaseImageById(private val area: Area, private val idProvider: () -> Id?, var surfaceColor: Int = -1) : Widget {

    private lateinit var grendelImage: Image

    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        // Nothing to draw when the surface color is fully transparent
        if ((surfaceColor shr 24 and 0xff) == 0) {
            return false
        }
        val imageId = idProvider()?.toJson() ?: return false
        if (!::grendelImage.isInitialized) {
            grendelImage = Image(widgetContext.grendelContext)

        }
        grendelImage.x = area.left
        grendelImage.y = area.top
        grendelImage.width = area.width
        grendelImage.height = area.height
        grendelImage.id = imageId
        grendelImage.setSurfaceColor(surfaceColor)
        when (widgetContext.makeAvailable(imageId)) {
            is LoadingState.Loading, is LoadingState.Error -> return false
            is LoadingState.ErrorButAvailable, is LoadingState.Success -> container.add(grendelImage)
        }
        return false
    }
}
