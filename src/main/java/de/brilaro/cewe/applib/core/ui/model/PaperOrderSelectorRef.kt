package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo

/**
 * A Ref-version to wrap the PaperOrderSelector as a function reference.
 */
class PaperOrderSelectorRef(val paperOrderSelector: PaperOrderSelector) : (SubProductInfo) -> Int {
	/**
	 * Delegates to the wrapped [PaperOrderSelector].
	 *
	 * @param subProductInfo non-null SubProductInfo.
	 */
	override operator fun invoke(subProductInfo: SubProductInfo) = paperOrderSelector.invoke(subProductInfo)

}
