/*
 * Shows the project check issue dialog for this app flavour by delegating to ProjectCheckDialogPPM
 * with the event box preview render theme. All three callbacks are passed through unchanged and
 * may be null.
 */
package de.brilaro.applib.eventbox.ui.task.prjcheck

import android.content.Context

import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.eventbox.R
import de.brilaro.cewe.project.CWProject

import std.Procedure

object ProjectCheckDialogEventBox {

    /**
     * JvmStatic lets Java callers invoke showIssues on the object directly, without going through
     * INSTANCE.
     */
    @JvmStatic
    fun showIssues(
        context: Context,
        project: CWProject<*>,
        issues: List<Issue>,
        issueCallback: Procedure<List<Issue>>?,
        fixAllIssuesCallback: Runnable?,
        continueWithoutIssuesCallback: Runnable?
    ) {
        ProjectCheckDialogPPM.showIssuesWithGrendelRenderer(
            context,
            R.style.renderThemeEventBoxPreview,
            project,
            issues,
            issueCallback,
            fixAllIssuesCallback,
            continueWithoutIssuesCallback
        )
    }

}
