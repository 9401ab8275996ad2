/*
 * A project check for PPM projects that reuses ProjectCheckPPMTryFixAccessIssues as is, binding it
 * to a context and a project.
 */
package de.brilaro.applib.eventbox.ui.task.prjcheck.collector

import android.content.Context

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMTryFixAccessIssues
import de.brilaro.cewe.project.CWProjectPPM

class ProjectCheckEventBox(context: Context, project: CWProjectPPM<*>) :
    ProjectCheckPPMTryFixAccessIssues(context, project)
