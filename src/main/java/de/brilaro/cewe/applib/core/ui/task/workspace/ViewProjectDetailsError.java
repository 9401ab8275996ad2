/*
 * Shows the options panel for a project in an error state, with three actions: retry, send an
 * error report, and unlock. setProject splits the project id into local and remote parts and
 * stores the last recorded failure for the primary id. It then waits for the panel to load and
 * posts the visibility and text updates. Retry passes the stored failure to ViewProject.onRetry.
 * Send report asks for confirmation, runs submitSilently under a progress dialog, and reports the
 * tracking numbers or a failure message. Unlock force-locks and then cancels the project.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.view.View;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.SettableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;

import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.services.Services;

public class ViewProjectDetailsError extends ViewProjectDetails {


    public ViewProjectDetailsError(UIController controller,
                                   ServiceProjects serviceProjects, AbsAnalyticsCewe
                                           analytics, AdapterPageWorkspace.MobileWarningInfoProvider mobileWarningInfoProvider) {
        super(controller, serviceProjects, analytics, mobileWarningInfoProvider);
    }

    @Override
    protected IOptions createOptions() {
        // Supplies the error option set in place of the panel's default options.
        return new ErrorOptions();
    }

    protected class ErrorOptions extends OptionsBase {
        private View mOptionRetry;
        private View mOptionSendReport;
        private View mOptionUnlock;

        private String mLocalProjectId;
        private String mRemoteProjectId;
        /**
         * Read once in setProject and handed to the retry handler; null when no failure was
         * recorded.
         */
        private Throwable mFailReason;

        protected ErrorOptions() {
            super();
        }

        @Override
        public void setProject(DTO projectDTO) throws InterruptedException {
            final Result idResult = projectDTO.get(DTId.class);
            // If the DTO has no id, assertOk stops here before any field is set.
            idResult.assertOk();

            Id id = (Id) idResult.get();

            mLocalProjectId = id.getLastSegment();
            // An id with segments A and B gives remote A and local B. A single-segment id B gives
            // remote null and local B.
            if (id.getSegmentCount() > 1) {
                mRemoteProjectId = id.getSegment(0);
            } else {
                mRemoteProjectId = null;
            }
            // Must come after the id fields are set, because getPrimaryProjectId reads them.
            mFailReason = mServiceProjects.getLastFailure(getPrimaryProjectId()).asNullable();

            // block until isLoaded got true - so this is only a dummy call to block until everything is initialized
            isLoaded();

            // The second text line is cleared so that only the error message shows.
            post(() -> {
                mOptionRetry.setVisibility(View.VISIBLE);
                mOptionSendReport.setVisibility(View.VISIBLE);
                mOptionUnlock.setVisibility(View.VISIBLE);

                setTextLine1(getContext().getString(R.string.editor_contextmenu_error));
                setTextLine2(null);
            });
        }

        @Override
        protected void createOptions() {
            mOptionRetry = option(R.string.editor_contextmenu_error_retry, (view) -> onClickRetry(view), null);
            mOptionSendReport = option(R.string.editor_contextmenu_error_send, (view) -> onClickSendReport(view), null);
            mOptionUnlock = option(R.string.editor_contextmenu_error_unlock, (view) -> onClickUnlock(view), null);
        }

        private String getPrimaryProjectId() {
            return mRemoteProjectId == null ? mLocalProjectId : mRemoteProjectId;
        }

        private void onClickRetry(View view) {
            mDebounceLock.tryDebounced(500, () -> {
                // The panel closes right after delegating the retry.
                ViewProject.onRetry(getContext(), mServiceProjects, getPrimaryProjectId(), mFailReason);
                parentCloseView();
            });


        }

        private void onClickSendReport(View view) {
            mDebounceLock.tryDebounced(500, () -> {
                // Nothing is submitted until the user presses the send button in this confirmation
                // dialog.
                final DialogBuilderMessage builderMessage = Dlg.buildMessage(getContext());

                builderMessage.setMessage(getContext().getResources()
                        .getString(R.string.online_projects_error_report_dialog_msg));
                builderMessage.addButton(getContext().getString(R.string.libwdy1_CrashHandler_send_now),
                        (dialog1) -> {
                            dialog1.dismiss();
                            Task<List<ServiceAndroidCrashUI.Submission>> submitSilently = submitSilently();
                            // The completion handler is registered before the progress dialog is
                            // shown; both use the same task.
                            submitSilently.whenDone(Exec.inMain(), (Function<Result<std.None, ? extends std.Err<?>>,
                                    Result<List<ServiceAndroidCrashUI.Submission>, std.concurrent.AsyncErr>>) result -> {
                                // A failed submission reaches this point as a null list, because
                                // submitSilently sets null on failure, so it falls to the failure
                                // message.
                                if (result.isOk() && result.get() != null) {
                                    List<ServiceAndroidCrashUI.Submission> submissions = result.get();
                                    StringBuilder trackingNum = new StringBuilder();
                                    // The submission ids are joined with commas, so ids 17 and 42
                                    // produce "17, 42".
                                    for (int i = 0; i < submissions.size(); i++) {
                                        if (i > 0) {
                                            trackingNum.append(", ");
                                        }
                                        trackingNum.append(submissions.get(i).getId());
                                    }
                                    final DialogBuilderMessage resultMessage = Dlg.buildMessage(getContext());
                                    resultMessage.setMessage(getContext().getResources()
                                            .getString(R.string
                                                    .libwdy1_CrashHandler_sendSuccesful_trackingNumber,
                                                    trackingNum.toString()));
                                    resultMessage.addButtonClose(dialog -> {
                                        dialog.dismiss();
                                    }).create().show();
                                } else {
                                    final DialogBuilderMessage resultMessage = Dlg.buildMessage(getContext());
                                    resultMessage.setMessage(getContext()
                                            .getString(de.brilaro.android.core.R.string.libwdy1_CrashHandler_sendUnsuccesful));
                                    resultMessage.addButtonClose(dialog -> {
                                        dialog.dismiss();
                                    }).create().show();
                                }

                                // The handler returns none; its value is not used further here.
                                return Result.none();
                            });

                            Dlg.showTask(getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, submitSilently);
                        }).create().show();


            });


        }

        private void onClickUnlock(View view) {
            // Uses tryLocked rather than tryDebounced. The project is force-locked before it is
            // cancelled, both by primary id.
            mDebounceLock.tryLocked(() -> {
                mServiceProjects.forceLock(getPrimaryProjectId());
                mServiceProjects.cancel(getPrimaryProjectId());
                parentCloseView();
            });
        }

        /**
         * Turns the callback-based crash submission into a Task whose result is the submission
         * list, or null when submission failed.
         */
        private Task<List<ServiceAndroidCrashUI.Submission>> submitSilently() {
            return Task.create(Exec.inBackground(), () -> {
                // The future carries the callback's outcome back to the waiting background thread.
                SettableFuture<List<ServiceAndroidCrashUI.Submission>> future = SettableFuture.create();
                Services.runOnce(mController, ServiceAndroidCrashUI.class,
                        ui -> ui.submitSilently(Thread.currentThread(), new RuntimeException("Crashed to submit information on locked project"))
                                .whenDone(
                                        Exec.inBackground(),
                                        result -> {
                                            if (result.isOk()) {
                                                future.set(result.get());
                                            } else {
                                                // Failure sets null instead of an exception, so
                                                // future.get still returns normally.
                                                future.set(null);
                                            }
                                            return result;
                                        }
                                ));

                try {
                    // Blocks this background thread until the callback sets the future.
                    // Interruption or an execution error becomes a DSErr.
                    return Result.ok(future.get());
                } catch (InterruptedException | ExecutionException e) {
                    return Result.err(DSErr.auto(e));
                }
            });
        }
    }
}
