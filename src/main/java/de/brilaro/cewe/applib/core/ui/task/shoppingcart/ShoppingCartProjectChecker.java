/*
 * Checks each project in a copy of the cart before checkout and stops at the first project that
 * fails. Projects already logged as ok are skipped. For each of the others, the requirements are
 * downloaded, the project check runs with the given progress callback, and the critical issues
 * decide the outcome. If every critical issue is an access-denied error, each affected data source
 * object is requested again and the project passes when all of these requests succeed; otherwise
 * the project is marked not ok and its issues are shown on the main thread, from where the user
 * can open the project.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.sourcemanager.ErrHandlerSettings;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.project.ProjectCheckLog;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.UtilIssue;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.util.List;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

public abstract class ShoppingCartProjectChecker {

    /**
     * Checks the projects in the cart before the checkout.
     * @param context the context that is used to access workspace module
     * @param progressCallback receives the progress of the project checks
     * @return true if all projects are checked without any error otherwise false
     * @throws InterruptedException if the check is interrupted
     */
    protected boolean checkProjects(final Context context, ProgressCallback<Float> progressCallback) throws InterruptedException {
        // Iterating over a copy keeps the loop independent of changes to the live cart while the
        // check runs.
        final Cart shoppingCart = AbsApplicationCewe.getMCart(context).getCartmanager().copyCart();
        final CWWorkspace workspace = AbsApplicationCewe.getWorkspace(context);

        for (Order order : shoppingCart.getOrders()) {
            // A project recorded as ok is not checked again; setOk at the end of the loop records
            // each project that passes.
            if (ProjectCheckLog.getInstance().isStillOk(order.getContentId())) {
                continue;
            }

            final String projectId = order.getContentId();
            final CWProject project = workspace.load(projectId).get();

            try {
                // The download runs through the error handler. Any throwable that escapes ends the
                // whole check with false, and no issue dialog is shown.
                UtilDSError.handleErrors(context, true, new Interrupt.ExceptionalRunnable<Throwable>() {
                    @Override
                    public void run() throws InterruptedException, Throwable {
                        ProjectSpecifics.downloadRequirements(UIController.getInstance(context), project);
                    }
                });
            }catch (Throwable t) {
                Log.e(getClass(), t);
                return false;
            }
            // The issues are computed after the download, so the check runs against the
            // requirements just fetched.
            List<Issue> issues = ProjectSpecifics.getProjectCheck(context, project).check(progressCallback);
            List<Issue> criticalIssues = Collections.filter(issues, issue -> issue instanceof CriticalIssue);
            // For example, with two critical issues of which one is not access-denied, this is
            // false and the project fails without a retry. With no critical issues, the value goes
            // unused because the branch below is skipped.
            boolean allAccessDenied = Collections.all(criticalIssues, UtilIssue::isIssueAccessDeniedError);
            if (!criticalIssues.isEmpty()) {
                // Because of short-circuit evaluation, tryFixAccessDeniedIssues runs only when
                // every critical issue is access-denied.
                if (!allAccessDenied || !tryFixAccessDeniedIssues(context, criticalIssues)) {
                    // The project is marked not ok, its issues are shown, and the method returns,
                    // leaving any later orders unchecked.
                    ProjectCheckLog.getInstance().setNotOk(project.getId());
                    main.runNow(() -> {
                        // Accepting the issue dialog stores the pending issues and opens the
                        // project for editing; the other two callbacks do nothing.
                        ProjectSpecifics.showProjectIssues(context, project, issues, (pendingIssues) -> {
                            UtilProject.setPendingProjectIssues(context, pendingIssues);
                            openWorkspaceProject(workspace, projectId);
                        }, () -> {
                        }, () -> {
                        });

                    });
                    return false;
                }
            }

            ProjectCheckLog.getInstance().setOk(project.getId());
        }
        return true;

    }

    /**
     * Returns true only if the data source object of every issue can be ensured, and returns false
     * at the first failure. Each issue is cast to AccessIssue to reach its data source id. The
     * settings turn off both the search for an alternative path and the DTO cache for each
     * request.
     */
    private boolean tryFixAccessDeniedIssues(Context context, List<Issue> issues) {
        for (Issue issue : issues) {
            AccessIssue accessIssue = (AccessIssue) issue;
            Id dtoId = accessIssue.getDataSourceId();
            ErrHandlerSettings settings = new ErrHandlerSettings();
            settings.disableSearchForAlternativePath();
            settings.disableDTOCache();
            AuthContextProvider authContextProvider = new AuthContextProvider(context);
            // await() blocks until the request has finished, so the checks run one after another
            // on the calling thread.
            if (SM.ensureDTO(authContextProvider, dtoId, settings).await().hasErr()) {
                return false;
            }
        }
        return true;
    }

    protected abstract void onFailure();

    protected abstract void updateView();

    /**
     * Called when the user, from the issue dialog, chooses to fix a project that failed.
     */
    protected abstract void openWorkspaceProject(CWWorkspace workspace, String uid);

    protected abstract Map<String, Object> getTransientStorage();
}
