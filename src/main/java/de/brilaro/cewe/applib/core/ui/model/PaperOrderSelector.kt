package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo
import de.brilaro.cewe.resources.ArticlePaper

/**
 * A [PaperOrderSelector] can be used to project the sorting order as defined by the paperOrder array passed
 * to the constructor. The resulting value is ambiguous!
 */
class PaperOrderSelector(val paperOrder: Array<ArticlePaper>) : (SubProductInfo) -> Int {

    /**
     * The invoke method only  projects the index into the paperOrder if the title
     * of the subProductInfo contains the name of that paper, otherwise it returns minus one.
     */
    override fun invoke(subProduct: SubProductInfo): Int {
        // Papers are tried in array order, so a title containing several paper names gets the
        // earliest index.
        for ((i, paper) in paperOrder.withIndex()) {
            if (subProduct.title.contains(paper.name)) {
                return i
            }
        }

        // -1 is below every valid index, so unmatched titles compare lowest.
        return -1
    }

}
