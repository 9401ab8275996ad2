/*
 * Renders a preview of a case project onto a drawing canvas for the editor's project engine. Each
 * render builds a fresh data source from the project's pool, backed by the VFS cache. It then
 * renders the model's first group at the requested size with the mobile-case preview theme and
 * draws the result at the canvas's top-left corner.
 */
package de.brilaro.applib_mobilecase.ui.task.editor.enginetasks.render

import android.content.Context

import com.brilaro.wdg.ICanvas

import de.brilaro.applib_mobilecase.R
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.grendelppm.PreviewPPM
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidBitmap

import std.datasource.DataSourcePool
import std.datasource.VFS

class PPE_Cases(private val context: Context, private val project: CWProjectCase) : IProductPreviewEngine {

    override fun render(iCanvas: ICanvas, dstWidth: Int, dstHeight: Int) = render(iCanvas, dstWidth, dstHeight, null)

    override fun render(canvas: ICanvas, width: Int, height: Int, callback: ProgressCallback<Float>?) {
        val ds = DataSourcePool.create(project.dsPool)
        ds.setCache(VFS.getCache())
        // Only the first group of the model is rendered into the preview.
        val group = project.model.get().first()
        val androidBitmap = AndroidBitmap.wrap(PreviewPPM.renderGroup(context, ds, group, width, height, false, R.style.renderThemeMobileCasePreview))
        val paint = canvas.graphics.createPaint()
        // Anti-aliasing and bitmap filtering smooth edges and scaling when the rendered bitmap is
        // drawn.
        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)
        canvas.drawBitmap(androidBitmap, 0f, 0f, paint)
    }

    override fun destroy() = Unit

}
