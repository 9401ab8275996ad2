/*
 * Shows one message dialog for a list of print project-check issues, testing categories in fixed
 * priority: empty project, access-denied files, missing files, then low-resolution prints. Only
 * the first matching category is reported. The dialog button dismisses and runs the confirm
 * action; cancelling runs onDismiss. Access and missing-file issues are passed to onIssuesAction
 * on confirm. Low-resolution issues are passed before the dialog appears, and its button counts as
 * ignoring. With none of these, onIssuesIgnored runs without any dialog.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck

import android.content.Context
import de.brilaro.android.core.ui.dialogs.Dialog
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.UtilIssue
import de.brilaro.cewe.applib.print.R
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintLowResolutionIssue
import std.Procedure

/**
 * Defines dialogs for the project check of prints
 */
object ProjectCheckDialogPrints {
    /**
     * onDismiss runs only when the listener reports a cancellation, so dismissing via the button
     * triggers only onConfirm.
     */
    private fun showMessage(context: Context, message: String, confirmButtonText: String, onConfirm: Runnable?, onDismiss: Runnable?) {
        Dlg.buildMessage(context)
                .setCancelable(true)
                .setMessage(message)
                .addButton(confirmButtonText) { dialog: Dialog ->
                    dialog.dismiss()
                    if(onConfirm != null) {
                        onConfirm.run()
                    }
                }
                .setOnDismissListener { _, cancelled: Boolean -> if(cancelled && onDismiss != null) {onDismiss.run()}}
                .create()
                .show()
    }

    @JvmStatic
    fun showIssues(context: Context, issues: List<Issue>, onIssuesAction: Procedure<List<Issue>>?, onIssuesIgnored: Runnable?, onDismiss: Runnable?) {
        if(issues.any { it is ProjectEmptyIssue }) {
            // Confirming and cancelling both run onDismiss here, since an empty project offers
            // nothing to act on.
            showMessage(context,
                    context.getString(R.string.check_empty_project),
                    context.getString(R.string.button_okay),
                    onDismiss, onDismiss)
        }
        // File access could not be checked
        else if(issues.any { UtilIssue.isIssueAccessDeniedError(it) }) {
            val issuesAcessError = issues.filter { UtilIssue.isIssueAccessDeniedError(it) }
            // The count both picks the plural form and fills the text, so 3 access errors give the
            // plural wording with "3".
            showMessage(context,
                context.resources.getQuantityString(R.plurals.pb_check_files_could_not_access, issuesAcessError.size, issuesAcessError.size),
                context.getString(R.string.button_ok),
                Runnable { onIssuesAction?.apply(issuesAcessError) },
                onDismiss)
        }
        // File not found is fixable
        else if(issues.any { UtilIssue.isIssueFileNotFoundError(it) }) {
            val issuesFileNotFound = issues.filter { UtilIssue.isIssueFileNotFoundError(it) }
            showMessage(context,
                    context.getString(R.string.check_missing_remove_nocount),
                    context.getString(R.string.button_okay),
                    Runnable { onIssuesAction?.apply(issuesFileNotFound) },
                    onDismiss)
        }
        // Critical low resolution is not fixable
        else if(issues.any { it is PrintLowResolutionIssue }) {
            // Only the low-resolution issues are passed on; other issue kinds in the list are not
            // reported here.
            val issuesPrintLowRes = issues.filter { it is PrintLowResolutionIssue }
            // Apply before the dialog is shown
            onIssuesAction?.apply(issuesPrintLowRes)
            showMessage(
                    context,
                    context.getString(R.string.pb_text_image_low_dpi),
                    context.getString(R.string.dlg_ignore_message),
                    onIssuesIgnored,
                    onDismiss)
        }
        else {
            // Reached when no issue falls into any handled category, including an empty list.
            onIssuesIgnored?.run()
        }
    }
}
