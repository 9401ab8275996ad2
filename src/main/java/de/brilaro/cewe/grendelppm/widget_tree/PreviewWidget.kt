/*
 * Renders one widget off screen into a new ARGB bitmap the size of the preview. It wraps the
 * widget in a viewport, builds it, and renders it through a context that has no surface. It then
 * copies the pixels out and deletes the grendel context.
 */
package de.brilaro.cewe.grendelppm.widget_tree

import android.content.Context
import android.graphics.Bitmap
import de.brilaro.cewe.grendelppm.context.RenderTheme
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.widget.WidgetWithBounds
import std.datasource.DataSourcePool

open class PreviewWidget(
    context: Context,
    dsp: DataSourcePool,
    val width: Int,
    val height: Int,
    isPreview: Boolean,
    renderTheme: RenderTheme
) {
    val widgetContext = WidgetContext(context, dsp, null, width, height, isPreview, renderTheme)

    fun renderWidget(widget: WidgetWithBounds): Bitmap {
        val widgetTreeViewPort = WidgetTreeViewPort(widget)
        widgetTreeViewPort.build(widgetContext)
        widgetContext.render(widgetTreeViewPort)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The !! throws if render left no grendel context to read from.
        widgetContext.grendelContext!!.screenshot(bitmap)
        widgetContext.grendelContext!!.delete()
        return bitmap
    }
}
