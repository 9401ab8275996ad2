/*
 * Shows the options panel for a project that is marked as damaged, with three actions: send a
 * report, repair, and delete. setProject stores the project DTO and splits its id into a local id
 * and an optional remote id. It then blocks until the panel is loaded and posts the option and
 * text changes to the view. Repair rebuilds the project's local directory into a new project in
 * the background, then checks the new project's health status in the workspace index and shows the
 * outcome. Send report logs the project details and zips the project folders; if that throws, it
 * submits a silent crash report instead.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.view.View;

import com.brilaro.wiz.Repair;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ManagementTools;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.services.Services;

public class ViewProjectDetailsDamaged extends ViewProjectDetails {


    public ViewProjectDetailsDamaged(UIController controller,
                                     ServiceProjects serviceProjects, AbsAnalyticsCewe
                                             analytics, AdapterPageWorkspace.MobileWarningInfoProvider mobileWarningInfoProvider) {
        super(controller, serviceProjects, analytics, mobileWarningInfoProvider);
        // When the preview image is missing, the preview shows an error outline drawable instead.
        mPreview.setImageMissingResource(R.drawable.ic_error_outline_black_48dp);
    }


    @Override
    protected IOptions createOptions() {
        // Supplies the damaged-project option set in place of the panel's default options.
        return new ErrorOptions();
    }

    protected class ErrorOptions extends OptionsBase {
        private View mOptionRepairProject;
        private View mOptionSendReport;
        private View mOptionDelete;

        /**
         * Both ids are set in setProject. The local id is the id's last segment. The remote id is
         * segment 0 only when the id has more than one segment; otherwise it is null.
         */
        private String mLocalProjectId;
        private String mRemoteProjectId;
        /**
         * Kept so that logDetails and repair can read the project's local directory later.
         */
        private DTO mDTO;

        protected ErrorOptions() {
            super();
        }

        @Override
        public void setProject(DTO projectDTO) throws InterruptedException {
            mDTO = projectDTO;
            // If the DTO has no id, assertOk stops here; by then only mDTO has been replaced.
            final Result idResult = projectDTO.get(DTId.class);
            idResult.assertOk();

            Id id = (Id) idResult.get();

            mLocalProjectId = id.getLastSegment();
            // For an id with segments A and B, the remote id is A and the local id is B. For an id
            // with the single segment B, the remote id is null and the local id is B.
            if (id.getSegmentCount() > 1) {
                mRemoteProjectId = id.getSegment(0);
            } else {
                mRemoteProjectId = null;
            }

            // block until isLoaded got true - so this is only a dummy call to block until everything is initialized
            isLoaded();

            // Runs after isLoaded, so the option views created in createOptions already exist. The
            // second text line is cleared.
            post(() -> {
                mOptionSendReport.setVisibility(View.VISIBLE);
                mOptionRepairProject.setVisibility(View.VISIBLE);
                mOptionDelete.setVisibility(View.VISIBLE);

                setTextLine1(getContext().getString(R.string.pm_damaged_msg));
                setTextLine2(null);
            });
        }

        @Override
        protected void createOptions() {
            // The returned views are kept so that setProject can make them visible.
            mOptionSendReport = option(R.string.pm_damaged_upload, (view) -> onClickSendProject(view), null);
            mOptionRepairProject = option(R.string.pm_damaged_repair, (view) -> onClickRepair(view), null);
            mOptionDelete = option(R.string.editor_contextmenu_delete, this::onClickDelete, null);
        }

        private String getPrimaryProjectId() {
            // The remote id is preferred when present, so a two-segment id A/B resolves to A and a
            // one-segment id B resolves to B.
            return mRemoteProjectId == null ? mLocalProjectId : mRemoteProjectId;
        }

        private void onClickSendProject(View view) {
            mDebounceLock.tryDebounced(500, () -> {
                LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("customer has a broken project and wants to submit it " +
                        "to the service:");

                // Details are logged before zipping so they reach the log even when the zip step
                // throws.
                logDetails();


                try {
                    // The zip uses the local id, not the primary id.
                    new ManagementTools(getController()).prepareProjectDirsZipForCrashReport(mLocalProjectId);
                } catch (Exception e) {
                    LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).info("Caught an exception in ManaagementToolsFunction");
                    // Any exception from the zip step leads to a silent crash report with a fixed
                    // RuntimeException as its cause. The completion callback only logs and passes
                    // the result through unchanged.
                    Services.runOnce(mController, ServiceAndroidCrashUI.class,
                            ui -> ui.submitSilently(Thread.currentThread(), new RuntimeException("Crashed to submit information on locked project"))
                                    .whenDone(
                                            Exec.inBackground(),
                                            result -> {
                                                LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).info("This is within exception.when()");
                                                return result;
                                            }
                                    ));
                }
            });
    }

        private void onClickRepair(View view) {
            mDebounceLock.tryDebounced(500, () -> {
                LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("customer has a broken project and wants to repair it:");

                logDetails();

                // The default is null. With no local directory the block below is skipped, so a
                // click only logs details.
                File projectDirectory = mDTO.get(DTLocalFile.class, null);
                // A fresh random UUID makes the repaired copy a new project, separate from the
                // damaged project's id.
                String projectId = UUID.randomUUID().toString();
                if (projectDirectory != null) {
                    Task<Boolean> task = Task.create(Exec.inBackground(), () -> {
                        File targetDir = null;
                        try {
                            // startCustomProject returns the target directory for the new id.
                            // stopCustomProject is reached only after repair returns without an
                            // IOException.
                            targetDir = mServiceProjects.getWorkspace().startCustomProject(projectId, true);
                            LoggerFactory.getLogger(getClass()).warn("restoring project into: {}", projectId);
                            Repair repair = new Repair(projectDirectory, targetDir);

                            // Rebuilds the full history from the damaged directory into the
                            // target, using the default V1 options.
                            repair.repair(com.brilaro.wiz.Options.OptionsBuilder.createDefaultV1().create(),
                                    Repair.RepairMode.FULL_HISTORY_REBUILD);
                            mServiceProjects.getWorkspace().stopCustomProject(projectId);

                            return Result.ok(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // targetDir is still null if startCustomProject itself threw, so only
                            // a directory that was actually created gets deleted.
                            if (targetDir != null) {
                                try {
                                    Files.delete(targetDir);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }

                            }
                            // Wrapping the failure as a Failed AsyncErr makes hasErr true in the
                            // main-thread callback.
                            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                        }
                    });

                    Dlg.showTask(getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
                    // The callback runs on the main thread because every branch shows a dialog.
                    task.whenDone(Exec.inMain(), result -> {
                        if (result.hasErr()) {
                            Dlg.showMessage(getContext(), R.string.editor_msg_project_not_repaired);
                        } else {
                            Result<DataSource, DSErr> index = mServiceProjects.getWorkspace().getIndex();
                            // projectResult is null when the index lookup fails. The check below
                            // tests index.isOk() first, so the && short-circuits before
                            // projectResult is dereferenced.
                            Result<DTO, DSErr> projectResult = index.isOk() ? DS.get(index.get(), Id.create(index.get().getId(), projectId)) : null;

                            if (index.isOk() && projectResult.isOk()) {
                                DTO newProject = projectResult.get();
                                // The project counts as repaired only when its health status can
                                // be read and equals OK. A missing status or any other value
                                // reports failure.
                                if (newProject.getAbstraction(DTProjectHealthStatus.class).isOk() &&
                                        newProject.getAbstraction(DTProjectHealthStatus.class).get().
                                                getValue()
                                                == DTProjectHealthStatus.ProjectHealthStatus.OK) {
                                    Dlg.showMessage(getContext(), R.string.editor_msg_project_repaired);
                                } else {
                                    Dlg.showMessage(getContext(), R.string.editor_msg_project_not_repaired);
                                }


                            } else {
                                Dlg.showMessage(getContext(), R.string.editor_msg_project_not_repaired);
                            }

                        }
                        // The panel closes in every outcome, and the task result is returned
                        // unchanged.
                        parentCloseView();
                        return result;
                    });
                }
            });
        }
        /**
         * Writes four warnings. The last failure is looked up by the primary id, not the local id.
         */
        private void logDetails() {
            LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("local project id: {}", mLocalProjectId);
            LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("remote project id: {}", mRemoteProjectId);
            LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("last failure: {}", mServiceProjects.getLastFailure
                    (getPrimaryProjectId()));
            LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("location: {}", mDTO.get(DTLocalFile.class, null));
        }
    }

}
