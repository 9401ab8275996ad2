/*
 * Shows a project check result: a list of pages with issues, a preview image of the selected page,
 * a footer that sums up errors and warnings, and a next button that behaves according to that sum.
 * setIssues builds a ProjectCheckState, picks the empty, error or warning presentation, fills the
 * list through createPageModelAdapter and selects the first page. Subclasses draw previews in
 * showPreview, which is queued on a trigger that is set once onLayout has measured the preview
 * image. The latest state is shared with getSelectedIssues and invalidatePreview.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.brilaro.wdg.Dimension

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.ProjectCheckState
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.project.CWProject
import de.brilaro.core.concurrent.TriggerValue

import kotlinx.android.synthetic.main.project_check.view.*

import std.Procedure

abstract class AbsViewProjectCheck @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Only the warnings-only state runs this; the empty and error states give the next button a
     * hint toast instead.
     */
    var onNext: Runnable? = null
    private val content = LayoutInflater.from(context).inflate(R.layout.project_check, this)
    private val viewPagesList: ListView = content.pages_list
    private val viewButtonNext: Button = content.next_button
    private val viewFooterDescription: TextView = content.footer_description
    private val viewButtonEditPage: TextView = content.preview_edit_text
    val viewPreview: ImageView = content.preview_image
    /**
     * Holds the measured preview size; callbacks passed to then receive it, and invalidatePreview
     * resets it so a redraw waits for a new size.
     */
    private val imageLayoutDimensionAvailable = TriggerValue<Dimension>(getViewThreads(this)::main)
    /**
     * Null until setIssues runs; until then getSelectedIssues returns an empty list and
     * invalidatePreview does nothing.
     */
    private var mCurrentState: ProjectCheckState? = null

    fun getSelectedIssues(): List<Issue> {
        return mCurrentState?.currentPage?.issues ?: emptyList()
    }

    var onEditPage: Runnable? = null
        set(runnable) {
            field = runnable
            // Changing visibility can change the preview's size, so the preview is redrawn right
            // after.
            viewButtonEditPage.visibility = if (runnable == null) View.GONE else View.VISIBLE
            invalidatePreview()
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The trigger is set only once per reset and only with a non-zero size, so an unmeasured
        // 0x0 preview never reaches showPreview.
        if (!imageLayoutDimensionAvailable.isSignaled && viewPreview.height > 0 && viewPreview.width > 0) {
            imageLayoutDimensionAvailable.set(Dimension(viewPreview.width, viewPreview.height))
        }
    }

    protected abstract fun showPreview(currentState: ProjectCheckState, width: Int, height: Int)

    protected fun invalidatePreview() {
        val state = mCurrentState ?: return
        if (!imageLayoutDimensionAvailable.isSignaled) {
            return
        }
        // Resetting before requestLayout lets the next onLayout store the new size, and the
        // callback queued below gets that size rather than the old one.
        imageLayoutDimensionAvailable.reset()
        requestLayout()
        performShowPreviewWhenLayoutDone(state)
    }

    private fun performShowPreviewWhenLayoutDone(state: ProjectCheckState) {
        imageLayoutDimensionAvailable.then(Procedure { dim ->
            showPreview(state, dim.width, dim.height)

        })
    }


    /**
     * Joins only the non-zero parts with the default comma separator: 2 errors and 0 warnings give
     * just the error phrase, and none of either gives an empty string.
     */
    private fun getErrorWarningsText(state: ProjectCheckState): String {
        val textParts = emptyList<String>().toMutableList()

        if (state.errorsCount > 0) {
            textParts += resources.getQuantityString(
                R.plurals.project_issues_description_errors,
                state.errorsCount,
                state.errorsCount
            )
        }

        if (state.warningsCount > 0) {
            textParts += resources.getQuantityString(
                R.plurals.project_issues_description_warnings,
                state.warningsCount,
                state.warningsCount
            )
        }

        return textParts.joinToString()
    }

    private fun showProjectEmptyState() {
        viewFooterDescription.text =
            context.getString(R.string.project_issues_description_product_empty)
        // The dimmed button stays clickable and only shows a hint.
        viewButtonNext.alpha = 0.1f
        viewButtonNext.setOnClickListener {
            Toast.makeText(
                context,
                R.string.project_issues_hint_product_empty,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showErrorsState(state: ProjectCheckState) {
        viewFooterDescription.text = getErrorWarningsText(state)
        viewButtonNext.alpha = 0.1f
        viewButtonNext
            .setOnClickListener {
                Toast.makeText(context, R.string.project_issues_hint_errors, Toast.LENGTH_SHORT)
                    .show()
                // Moves the selection to the first critical page, checks and scrolls to it in the
                // list, and queues its preview.
                val index: Int = state.pages.indexOfFirst { model ->
                    model.isCritical
                }
                state.currentPage = state.pages[index]
                viewPagesList.setItemChecked(index, true)
                viewPagesList.smoothScrollToPosition(index)
                performShowPreviewWhenLayoutDone(state)
            }
    }


    private fun showWarningsState(state: ProjectCheckState) {
        viewFooterDescription.text = getErrorWarningsText(state)
        viewButtonNext.alpha = 1f
        viewButtonNext.setOnClickListener {
            onNext?.run()
        }
    }

    fun setIssues(project: CWProject<*>, issues: List<Issue>) {

        val state = ProjectCheckState(project, issues).also { mCurrentState = it }

        // An empty project takes priority over errors; any error count above zero blocks onNext,
        // and only warnings or nothing allow it.
        if (state.projectIsEmpty) {
            showProjectEmptyState()
        } else if (state.errorsCount > 0) {
            showErrorsState(state)
        } else {
            showWarningsState(state)
        }


        viewPagesList.adapter = createPageModelAdapter(state.project, state.pages)
        // Each call sets a new listener bound to this state, so clicks always act on the newest
        // setIssues result.
        viewPagesList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position >= 0) {
                state.currentPage = state.pages[position]
                performShowPreviewWhenLayoutDone(state)
            }
        }

        viewButtonEditPage.setOnClickListener {
            onEditPage?.run()
        }

        // With no pages nothing is checked and no preview is queued.
        if (state.pages.isNotEmpty()) {
            viewPagesList.setItemChecked(0, true)
            state.currentPage = state.pages.first()
            performShowPreviewWhenLayoutDone(state)
        }
    }

    protected open fun createPageModelAdapter(project: CWProject<*>, pages: List<PageModel>): PageModelAdapter {
        return PageModelAdapter(context, project, pages)
    }
}
