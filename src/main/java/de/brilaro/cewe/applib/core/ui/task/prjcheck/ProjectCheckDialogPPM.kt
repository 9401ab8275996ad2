package de.brilaro.cewe.applib.core.ui.task.prjcheck

import android.content.Context
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.AbsViewProjectCheck
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithGrendelRenderer
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithLegacyRenderer
import de.brilaro.cewe.project.CWProject
import std.Procedure

object ProjectCheckDialogPPM {

    /**
     * Show project-issues using the legacy-renderer project-check view.
     *
     * @param onIssuesAction callback to execute upon clicking on the "Edit page" button
     * @param onSuccess callback to execute upon successfully closing the dialog
     * @param onCancel callback to execute upon cancelling
     */
    @JvmStatic
    fun showIssues(
        context: Context,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?
    ) = showIssuesInCustomView(
        context,
        ViewProjectCheckWithLegacyRenderer(context),
        project,
        issues,
        onIssuesAction,
        onSuccess,
        onCancel
    )

    /**
     * Show project-issues using the Grendel-renderer project-check view.
     *
     * @param renderThemeRes theme resource passed to the renderer view
     * @param onIssuesAction callback to execute upon clicking on the "Edit page" button
     * @param onSuccess callback to execute upon successfully closing the dialog
     * @param onCancel callback to execute upon cancelling
     */
    @JvmStatic
    fun showIssuesWithGrendelRenderer(
        context: Context,
        renderThemeRes: Int,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?
    ) = showIssuesInCustomView(
        context,
        ViewProjectCheckWithGrendelRenderer(context).apply {
            // The theme is set before the view is shown.
            this.renderThemeRes = renderThemeRes
        },
        project,
        issues,
        onIssuesAction,
        onSuccess,
        onCancel
    )

    /**
     * Show project-issues using a custom [AbsViewProjectCheck] view.
     *
     * @param view custom check-view
     * @param onIssuesAction callback to execute upon clicking on the "Edit page" button
     * @param onSuccess callback to execute upon successfully closing the dialog
     * @param onCancel callback to execute upon cancelling
     */
    @JvmStatic
    fun showIssuesInCustomView(
        context: Context,
        view: AbsViewProjectCheck,
        project: CWProject<*>,
        issues: List<Issue>,
        onIssuesAction: Procedure<List<Issue>>?,
        onSuccess: Runnable?,
        onCancel: Runnable?
    ) {
        // Both shared entry points build their view and then delegate here.
        val dlgBuilder = UtilDialog.createFullscreen(
            UIController.getInstance(context),
            view,
            context.getString(R.string.project_issues_title)
        )
        // Back only runs onCancel, and does nothing when it is null.
        dlgBuilder.setBackButtonListener { onCancel?.run() }
        // The dialog is shown first, and issues and callbacks are attached to the view afterwards.
        val dlg = dlgBuilder.create().show()

        view.setIssues(project, issues)
        // The edit-page action is only wired when onIssuesAction is given.
        onIssuesAction?.let {
            view.onEditPage = Runnable {
                // The callback gets the issues selected at click time, before the dialog closes.
                onIssuesAction.apply(view.getSelectedIssues())
                dlg.dismiss()
            }
        }
        // Next always dismisses the dialog, even when onSuccess is null.
        view.onNext = Runnable {
            onSuccess?.run()
            dlg.dismiss()
        }
    }
}
