package de.brilaro.cewe.applib.card.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.card.CWProjectCard
import de.brilaro.cewe.card.ProjectDocumentCard
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * @see [ProjectCheckPPMDefault]
 */
class ProjectCheckCard(project: CWProjectCard) : ProjectCheckPPMDefault(project)
{
    /**
     * True if the card document consists of a single design which is null.
     */
    private val isEmptyCardDesign: Boolean by lazy {
        val document = project.model.get() as ProjectDocumentCard
        // Computed once by lazy, so designs changed afterwards are not reflected.
        document.numDesigns == 1 && document.getDesign(0) == null
    }

    /**
     * Whether the construction manual of the first article is of simplex type.
     */
    private val isCardSimplex: Boolean by lazy {
        // Only the first article is checked. first() throws NoSuchElementException if articleIds
        // is empty. The result is cached by lazy.
        project.cwResources.constructionManualsProvider.
                getConstructionManualCard(project.articleIds.first()).
                isSimplexType
    }

    /**
     * Interior groups are skipped only for simplex cards.
     */
    override fun isGroupIgnored(group: Group) =
        isCardSimplex && group.id.toString().startsWith("Interior")

    /**
     * Every plane gets the same type. The whole card is either flagged as empty or treated as a
     * custom design.
     */
    override fun getPageProductionType(plane: Plane): PageProductionType =
        if (isEmptyCardDesign) PageProductionType.PageIsEmptyWarning
        else PageProductionType.PageContainsCustomDesign
}
