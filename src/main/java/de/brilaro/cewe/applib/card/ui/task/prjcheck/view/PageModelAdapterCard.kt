/*
 * Supplies the caption for each page of a card project in the project-check list, extending
 * PageModelAdapter with card-specific wording. Front and back get fixed labels, while the two
 * interior pages are labelled through the CardEditor according to the orientation of their page
 * group.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck.view

import android.content.Context

import de.brilaro.cewe.applib.card.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageGroupType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.card.CardEditor
import de.brilaro.cewe.project.CWProject

class PageModelAdapterCard(context: Context,
                           project: CWProject<*>,
                           pages: List<PageModel>,
                           private val editor: CardEditor) : PageModelAdapter(context, project, pages) {

    /**
     * Group types other than the four card parts fall through to the empty branch, so pageText
     * stays null and null is returned.
     */
    override fun getPageText(page: PageModel): String? {
        var pageText: String? = null
        when (page.groupPageType) {
            PageGroupType.CARD_FRONT -> pageText = context.getString(R.string.editor_front)
            PageGroupType.CARD_INTERIOR_FIRST -> {
                // Interior pages need a groupId; the !! throws if it is null. A horizontal card
                // splits into left and right halves, otherwise into top and bottom.
                pageText = if (editor.isOrientationHorizontal(page.groupId!!))
                    context.getString(R.string.editor_inside_left)
                else
                    context.getString(R.string.editor_inside_top)
            }
            PageGroupType.CARD_INTERIOR_SECOND -> {
                pageText = if (editor.isOrientationHorizontal(page.groupId!!))
                    context.getString(R.string.editor_inside_right)
                else
                    context.getString(R.string.editor_inside_bottom)
            }
            PageGroupType.CARD_BACK -> pageText = context.getString(R.string.editor_flipside)
            else -> {
            }
        }
        return pageText
    }
}
