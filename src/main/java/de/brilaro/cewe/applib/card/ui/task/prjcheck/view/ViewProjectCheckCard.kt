/*
 * Gives the base project check view a page adapter made for cards, built from the pages, the
 * project and an editor opened on the project's card document. The project's model must hold a
 * ProjectDocumentCard, since the cast on the model requires it.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithLegacyRenderer
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.card.CardEditor
import de.brilaro.cewe.card.ProjectDocumentCard
import de.brilaro.cewe.project.CWProject

/**
 * @see [ViewProjectCheckWithLegacyRenderer]
 */
class ViewProjectCheckCard : ViewProjectCheckWithLegacyRenderer
{
    // Gives Java callers the one-, two- and three-argument constructors, so layout inflation,
    // which calls the (context, attrs) form, can create the view; omitted arguments become null
    // attributes and style 0.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(context, attrs, defStyle)

    // Pages carry card labels (front, inside, back); the inside labels follow the card's
    // orientation, which the card editor tells.
    override fun createPageModelAdapter(project: CWProject<*>, pages: List<PageModel>): PageModelAdapter =
            PageModelAdapterCard(context = context,
                                 project = project,
                                 pages = pages,
                                 editor = CardEditor.edit(project.cwResources, project.model.get() as ProjectDocumentCard))
}
