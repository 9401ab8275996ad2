/*
 * Binds the shared issue collector that tries to fix access issues to CWProjectCase projects,
 * adding no behaviour of its own.
 */
package de.brilaro.applib_mobilecase.ui.task.prjcheck.collector

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMTryFixAccessIssues
import de.brilaro.cewe.cases.CWProjectCase

class ProjectCheckCase(context: Context, project: CWProjectCase) : ProjectCheckPPMTryFixAccessIssues(context, project)
