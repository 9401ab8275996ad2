package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.grendelppm.PreviewPPM
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

import std.datasource.DataSourcePool
import std.datasource.VFS

/**
 * Renders the groups of one project for the previews of the project check, with the project's
 * data sources backed by the cache. A group is drawn by its cut (its SinglePageCut plane) scaled
 * to fit the bitmap and centred, so [getBounds] and [fit] tell where its content lands.
 */
open class PPMRenderer(private val context: Context, val project: CWProject<*>) {

    private val document: ProjectDocument = project.model.get() as ProjectDocument

    private val pool: DataSourcePool = DataSourcePool.create(project.dsPool).also { it.cache = VFS.getCache() }

    /**
     * The group of the page, or the first group of the project for a page without one.
     */
    fun getGroup(groupId: GroupId?): Group? =
        groupId?.let { document.getGroup(it) } ?: document.groups.firstOrNull()

    /**
     * The part of the group that a rendering shows, in the group's coordinates.
     */
    fun getBounds(group: Group): RectF =
        group.getPlane(PlaneType.SinglePageCut).inset.let { RectF(it.left, it.top, it.right, it.bottom) }

    /**
     * Maps a rectangle of the group's coordinates onto a rendering of the given size.
     */
    fun fit(group: Group, rect: RectF, width: Float, height: Float): RectF {
        val bounds = getBounds(group)
        if (bounds.width() <= 0f || bounds.height() <= 0f) {
            return RectF()
        }
        val scale = minOf(width / bounds.width(), height / bounds.height())
        val dx = (width - bounds.width() * scale) / 2f
        val dy = (height - bounds.height() * scale) / 2f
        return RectF(
            dx + (rect.left - bounds.left) * scale,
            dy + (rect.top - bounds.top) * scale,
            dx + (rect.right - bounds.left) * scale,
            dy + (rect.bottom - bounds.top) * scale
        )
    }

    /**
     * Renders the group into a new bitmap of the size; one rendering at a time.
     */
    @Synchronized
    open fun render(group: Group, width: Int, height: Int): Bitmap =
        PreviewPPM.renderGroup(context, pool, group, maxOf(width, 1), maxOf(height, 1), false, R.style.renderThemeDefault)
}
