/*
 * Collects the issues of a prints project. check adds an empty-project issue when there are no
 * prints, registers one checkPrint supplier per print on a ForkedCollector and returns what
 * collect gathers. checkPrint first tests whether the print's resource can be accessed through the
 * project's data source pool. Only when it can does it test the resource density. A failed access
 * or an IOException becomes an access issue, and a failed density test becomes a low-resolution
 * issue.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.UtilAccess
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintAccessIssue
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintLowResolutionIssue
import de.brilaro.cewe.prints.CWProjectAbstractPrints
import de.brilaro.cewe.prints.model.Print
import de.brilaro.cewe.prints.util.UtilPrintProduction
import de.brilaro.core.concurrent.ForkedCollector
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidGraphics

import java.io.IOException

class ProjectCheckAbstractPrints(val project: CWProjectAbstractPrints) : ProjectCheck {

	private fun checkPrint(print: Print): List<Issue> {

		val issues = ArrayList<Issue>()

		// we need at least read access
		val access = UtilAccess.checkAccess(project.dsPool, print.resource().get())
		// An access error skips the density test, so each print yields at most one issue.
		if (access.hasErr()) {
			issues.add(PrintAccessIssue(print, access.err.asException()))
		} // access issue scenario
		else {
			// we can access the resource

			try {
				if (!UtilPrintProduction.isPrintResourceDensityOkay(AndroidGraphics.getInstance(), project.cwResources, project.dsPool, print)) {
					issues.add(PrintLowResolutionIssue(print))
				}
			} catch (e: IOException) {
				issues.add(PrintAccessIssue(print, e))
			}


		} // access okay scenario


		return issues
	}

	override fun check(callback: ProgressCallback<Float>?): List<Issue> {
		val printCollection = project.model.get()
		val forked: ForkedCollector<Issue> = ForkedCollector()

		// With no prints the loop below registers no suppliers, leaving this issue as the only one
		// collected.
		if (printCollection.prints().isEmpty()) {
			forked.add(ProjectEmptyIssue())
		}

		for (print in printCollection.prints()) {
			forked.addCollectionSupplier { checkPrint(print) }
		}

		return forked.collect(callback, null)
	}
}
