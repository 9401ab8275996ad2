/*
 * Shows a project-check dialog for the given issues by forwarding every argument unchanged to the
 * shared dialog's renderer-based variant, adding only this module's preview render theme.
 */
package de.brilaro.applib_mobilecase.ui.task.prjcheck

import android.content.Context
import de.brilaro.applib_mobilecase.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject
import std.Procedure

object ProjectCheckDialogCase {

    @JvmStatic
    fun showIssues(
        context: Context,
        project: CWProject<*>,
        issues: MutableList<out Issue>,
        procedure: Procedure<List<Issue>>?,
        onCancel: Runnable?, onFinish: Runnable?,
    ) {

        ProjectCheckDialogPPM.showIssuesWithGrendelRenderer(context, R.style.renderThemeMobileCasePreview, project, issues, procedure, onCancel, onFinish)

    }
}
