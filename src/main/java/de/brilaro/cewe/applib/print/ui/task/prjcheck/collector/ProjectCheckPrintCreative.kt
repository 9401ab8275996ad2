/*
 * Reuses ProjectCheckPPMDefault for print creative projects and overrides only the page production
 * type lookup, which ignores its plane argument and returns one fixed type.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.printcreative.CWProjectPrintCreative
import de.brilaro.cewe.wdyppm.v1.Plane

class ProjectCheckPrintCreative constructor(project: CWProjectPrintCreative) : ProjectCheckPPMDefault(project) {
	override fun getPageProductionType(plane: Plane): PageProductionType {
		// every plane is treated as product critical
		return PageProductionType.PageIsAProductCritical
	}
}
