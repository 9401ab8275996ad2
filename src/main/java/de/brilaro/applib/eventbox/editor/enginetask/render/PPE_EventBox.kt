/*
 * Draws a preview of an event box project onto a canvas. A data source pool is built from the
 * project's pool with the shared VFS cache. The project's first model group is rendered at the
 * requested size with the event box cover theme, and the bitmap is drawn at the origin with
 * anti-aliasing and filtering.
 */
package de.brilaro.applib.eventbox.editor.enginetask.render

import android.content.Context
import com.brilaro.wdg.ICanvas
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.applib.eventbox.R
import de.brilaro.cewe.event_box.CWProjectEventBox
import de.brilaro.cewe.grendelppm.PreviewPPM
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidBitmap
import std.datasource.DataSourcePool
import std.datasource.VFS

/**
 * ProductPreviewEngine for EventBox projects
 */
class PPE_EventBox(private val context: Context, private val project: CWProjectEventBox) : IProductPreviewEngine {
    override fun render(canvas: ICanvas, width: Int, height: Int) = render(canvas, width, height, null)

    override fun render(canvas: ICanvas, width: Int, height: Int, callback: ProgressCallback<Float>?) {
        val fs = DataSourcePool.create(project.dsPool)
        fs.cache = VFS.getCache()
        // first() throws if the model holds no groups.
        val image = PreviewPPM.renderGroup(context, fs, project.model.get().first(), width, height, false, R.style.renderThemeEventBoxPreviewWithCover)
        val wrap = AndroidBitmap.wrap(image)
        val paint = canvas.graphics.createPaint()
        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)
        canvas.drawBitmap(wrap, 0.0F, 0.0F, paint)
    }

    override fun destroy() {}
}
