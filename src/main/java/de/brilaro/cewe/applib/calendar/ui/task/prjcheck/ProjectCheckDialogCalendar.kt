package de.brilaro.cewe.applib.calendar.ui.task.prjcheck

import android.content.Context
import de.brilaro.cewe.applib.calendar.ui.task.prjcheck.view.ViewProjectCheckCalendar
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject
import std.Procedure

/**
 * @see [ProjectCheckDialogPPM]
 */
object ProjectCheckDialogCalendar
{
    /**
     * Show problem analysis dialog.
     * @param project The project document to work with.
     * @param issues The initial list of problems.
     * @param resolveHandler Is called on apply to give control back.
     */
    @JvmStatic
    fun showIssues(context: Context,
                   project: CWProject<*>,
                   issues: List<Issue>,
                   resolveHandler: Procedure<List<Issue>>?,
                   analysisCancelledHandler: Runnable?,
                   resolvedCancelledHandler: Runnable?)
    {
        // Only the view differs from the shared dialog. A new ViewProjectCheckCalendar is built on
        // each call, so the calendar page adapter labels the cover and month pages.
        ProjectCheckDialogPPM.showIssuesInCustomView(context=context,
                                                     view=ViewProjectCheckCalendar(context),
                                                     project=project,
                                                     issues=issues,
                                                     onIssuesAction=resolveHandler,
                                                     onSuccess=analysisCancelledHandler,
                                                     onCancel=resolvedCancelledHandler)

    }

}
