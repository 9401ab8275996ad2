package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo

/**
 * A price selector which projects the price value of a sub product, which might be null.
 */
object MoneySelector: (SubProductInfo) -> Long? {
	override operator fun invoke(subProductInfo: SubProductInfo): Long? {
		// Null when no money is set, so callers must handle missing prices.
		return subProductInfo.money?.value
	}
}
