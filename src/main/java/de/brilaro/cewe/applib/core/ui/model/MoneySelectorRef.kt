package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo

/**
 * A Ref-version to wrap the MoneySelector as a function reference.
 */
object MoneySelectorRef : (SubProductInfo) -> Long? {
	override fun invoke(subProductInfo: SubProductInfo): Long? {
		// Returns exactly what MoneySelector returns, null included, adding no logic.
		return MoneySelector.invoke(subProductInfo)
	}
}
