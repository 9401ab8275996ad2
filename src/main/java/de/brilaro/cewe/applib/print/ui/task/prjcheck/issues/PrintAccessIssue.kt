/*
 * Issue for a print whose resource could not be read, keeping the causing Throwable and counting
 * as critical.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.prints.model.Print

class PrintAccessIssue(print: Print, override val accessError: Throwable) : PrintIssueBase(print), AccessIssue, CriticalIssue {
}
