package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo

/** A Ref-version to wrap the [PaperAndPrintOrderSelector] as a function reference. */
class PaperAndPrintOrderSelectorRef(val paperAndPrintOrderSelector: PaperAndPrintOrderSelector) :
    (SubProductInfo) -> Int {
    /**
     * Delegates to the wrapped [PaperAndPrintOrderSelector].
     *
     * @param subProductInfo non-null SubProductInfo.
     */
    override fun invoke(subProductInfo: SubProductInfo) = paperAndPrintOrderSelector.invoke(subProductInfo)
}
