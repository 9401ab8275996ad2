/*
 * Draws the project-check preview with the Grendel PPM renderer. It renders the project group that
 * belongs to the current page while a waiting dialog is shown. The render theme comes from the
 * renderTheme XML attribute and can be replaced later at run time. The resulting bitmap is handed
 * to the main thread and only there set on viewPreview.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet

import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.ProjectCheckState
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.grendelppm.PreviewPPM
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

import std.datasource.DataSourcePool
import std.datasource.VFS

class ViewProjectCheckWithGrendelRenderer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsViewProjectCheck(context, attrs, defStyleAttr) {

    /**
     * Starts with the XML value, or renderThemeDefault when the attribute is missing; assigning a
     * new theme redraws the preview at once.
     */
    var renderThemeRes: Int = obtainRenderTheme(context, attrs, defStyleAttr)
        set(value) {
            field = value
            invalidatePreview()
        }

    private fun obtainRenderTheme(context: Context, attrs: AttributeSet?, defStyleAttr: Int): Int {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ViewProjectCheckWithGrendelRenderer,
                defStyleAttr, 0)
        try {
            return array.getResourceId(R.styleable.ViewProjectCheckWithGrendelRenderer_renderTheme,
                    R.style.renderThemeDefault)
        } finally {
            // The TypedArray is recycled in finally so it is released even if the lookup throws.
            array.recycle()
        }
    }

    override fun showPreview(state: ProjectCheckState, width: Int, height: Int) {
        // The project model must be a ProjectDocument, or this cast throws.
        val wdyProject = state.project.model.get() as ProjectDocument
        // fall back to the first group if the current page has none
        val group = state.currentPage?.groupId?.let { wdyProject.getGroup(it) } ?: wdyProject.groups.firstOrNull()
        // With no group found at all, the method does nothing and the current preview stays as it
        // is.
        if (group != null) {
            WaitingDialog.forRunnable(context, false, null, Runnable {
                // Each render builds its own pool on top of the project's pool and shares the VFS
                // cache with it.
                val singleProjectPool = DataSourcePool.create(state.project.dsPool)
                singleProjectPool.cache = VFS.getCache()
                val bitmap = PreviewPPM.renderGroup(context, singleProjectPool, group, width, height, true, renderThemeRes)
                // viewPreview is changed only through viewThreads.main, not from inside the
                // runnable.
                viewThreads.main(Runnable {
                    viewPreview.setImageBitmap(bitmap)
                })
            })
        }
    }

}
