package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo
import de.brilaro.cewe.resources.ArticleCategory

/**
 * A [PaperAndPrintOrderSelector] can be used to project the sorting order as defined by the paperAndPrintOrder array
 * passed to the constructor. The resulting value is ambiguous!
 */
class PaperAndPrintOrderSelector(val paperAndPrintOrder: Array<ArticleCategory>) : (SubProductInfo) -> Int {

    /**
     * The invoke method projects the index or minus one into the paperAndPrintOrder matching
     * the PaperAndPrintCategory from the subproduct
     * */
    override fun invoke(subProduct: SubProductInfo): Int {
        // indexOf compares with equals and returns the first position, so duplicates map to their
        // earliest entry; an absent category gives -1.
        return paperAndPrintOrder.indexOf(subProduct.paperAndPrintCategory)
    }
}
