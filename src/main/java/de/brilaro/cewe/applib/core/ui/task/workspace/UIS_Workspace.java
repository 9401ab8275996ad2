/*
 * Shows the user's projects in a list backed by AdapterPageWorkspace, read in the background while
 * a waiting view covers the list. Tapping an entry opens a details dialog whose view is chosen by
 * the project's state: failed job first, then damage, else the plain view. Closing the dialog
 * reads the list at once and also subscribes a one-shot listener on the project's broadcast
 * channel that reads it again when the project's next job ends. The pending listeners are kept in
 * a synchronized map so release() can unsubscribe them all and stop a running read.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjectProgress;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;

import java.util.HashMap;
import java.util.Map;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * The workspace: the user's projects, on this device and in the cloud. Tapping one shows its
 * details with what can be done to it (edit, copy, restore, export, upload, download, delete);
 * a project whose last job failed offers to retry it, a damaged one to repair it.
 */
public class UIS_Workspace extends AbsUIS<UIController<?>, WDYActivity>
        implements AdapterPageWorkspace.MobileWarningInfoProvider {

    private final ServiceProjects mServiceProjects;
    private final AdapterPageWorkspace mAdapter;
    private final WaitingView mWaitingView;
    /**
     * Once set it stays true for the life of this screen; nothing here resets it.
     */
    private boolean mMobileTransferAccepted;
    /**
     * The newest read only; an older one is interrupted before this is replaced.
     */
    private Task<?> mLoading;
    /** The listeners waiting for the jobs of projects, with the channels of the projects. */
    private final Map<ServiceProjectProgress, String> mWaitingForJobs = new HashMap<>();

    /**
     * The waiting view is added after the list, so it is drawn above it while a read runs.
     */
    public UIS_Workspace(UIController<?> controller, ServiceProjects serviceProjects) {
        super(controller, "workspace");
        mServiceProjects = serviceProjects;

        final FrameLayout content = new FrameLayout(getContext());
        content.setBackgroundColor(Color.WHITE);
        final ListView list = new ListView(getContext());
        mAdapter = new AdapterPageWorkspace(getContext(), serviceProjects);
        list.setAdapter(mAdapter);
        // The tapped position is turned into the project entry through the adapter.
        list.setOnItemClickListener((parent, view, position, id) -> showDetails(mAdapter.getItem(position)));
        content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWaitingView = new WaitingView(getContext());
        content.addView(mWaitingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);

        getActionbarConfigurator().clear().setHierarchyUpAction(R.string.nav_workspace, (item) -> goBackToPriorUIState()).apply();
        // The first read starts already in the constructor, before the state appears.
        reload();
    }

    /**
     * The projects again from the back stack (e.g. back from a project opened here), with the
     * project queue of the workspace.
     */
    public UIS_Workspace(UIController<?> controller, Bundle state) {
        this(controller, controller.getCEWE().getModule(AbsCWMWorkspace.class).getServiceWorkspace());
    }

    /**
     * Reads the projects again in the background and shows them; a failure is told in a dialog.
     */
    public void reload() {
        // A read still running is stopped, so a slow older result is not meant to replace the
        // newer one.
        if (mLoading != null) {
            mLoading.interrupt();
        }
        mWaitingView.showWait();
        mLoading = Task.create(Exec.inBackground(), mAdapter::loadProjects)
                .whenDone(Exec.inMain(), (res) -> {
                    mWaitingView.hideWait();
                    if (res.isOk()) {
                        mAdapter.setProjects(res.get());
                    } else if (!isDisappearingOrDisappeared()) {
                        // The dialog's retry action starts a fresh read through reload().
                        DefaultFutureManager.showExceptionDialog(getContext(), res.getErr(), this::reload, null, null);
                    }
                    return Result.none();
                });
    }

    /**
     * Shows the details of the project in a dialog, which closes when an action is started;
     * the list is read again then, and again when the project's job (copy, rename, delete...)
     * has run in the project queue.
     */
    private void showDetails(DTO projectDTO) {
        final AbsAnalyticsCewe analytics = AbsApplicationCewe.getAnalytics(getContext());
        // A one-slot array, because the anonymous details views must reach the dialog, which can
        // only be built after them.
        final Dialog[] dialog = new Dialog[1];
        final ViewProjectDetails details;
        // Failure is checked before damage, so a damaged local project whose last job failed gets
        // the error view.
        if (hasFailed(projectDTO)) {
            details = new ViewProjectDetailsError(getController(), mServiceProjects, analytics, this) {
                @Override
                protected void parentCloseView() {
                    closeDetails(dialog[0], projectDTO);
                }
            };
        } else if (isDamaged(projectDTO)) {
            details = new ViewProjectDetailsDamaged(getController(), mServiceProjects, analytics, this) {
                @Override
                protected void parentCloseView() {
                    closeDetails(dialog[0], projectDTO);
                }
            };
        } else {
            details = new ViewProjectDetails(getController(), mServiceProjects, analytics, this) {
                @Override
                protected void parentCloseView() {
                    closeDetails(dialog[0], projectDTO);
                }
            };
        }
        dialog[0] = Dlg.buildContent(getContext())
                .setContent(details)
                .setSizeSpec(DialogBuilderContent.SizeSpecDlg.weightWidth(0.9f))
                .create();
        dialog[0].show();
        details.setProject(projectDTO);
    }

    private void closeDetails(Dialog dialog, DTO projectDTO) {
        // The slot may still be null if the view closed itself before the dialog was created.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The listener is subscribed before the immediate reload, so the list shows the state now
        // and again once the job ends; a listener is added on every close, even if no job was
        // started.
        reloadAfterJobOf(projectDTO);
        reload();
    }

    /**
     * Reads the projects again once the next job of the project has ended (done, cancelled or
     * failed).
     */
    private void reloadAfterJobOf(DTO projectDTO) {
        // Without an id no channel can be derived, so only the immediate reload in closeDetails
        // happens.
        final Result<Id, DSErr> id = projectDTO.get(DTId.class);
        if (!id.isOk()) {
            return;
        }
        // Online projects are keyed by the first segment of their id, local ones by the last; for
        // an id with segments a and b that is a for an online project and b for a local one.
        final String channel = mServiceProjects.getBroadcastingId(ViewProjectDetails.isOnlineProject(projectDTO)
                ? id.get().getSegment(0) : id.get().getLastSegment());
        // Only the three end events matter; waiting, processing and progress are ignored.
        final ServiceProjectProgress listener = new ServiceProjectProgress() {
            @Override
            public void onWait(String jobId) {
            }

            @Override
            public void onProcessing(String jobId) {
            }

            @Override
            public void onProgress(String jobId, float progress) {
            }

            @Override
            public void onSuccess(String jobId) {
                ended();
            }

            @Override
            public void onCancel(String jobId) {
                ended();
            }

            @Override
            public void onFail(String jobId, Throwable failure) {
                ended();
            }

            // Removes and unsubscribes itself, so only the first job end on the channel triggers a
            // reload.
            private void ended() {
                synchronized (mWaitingForJobs) {
                    mWaitingForJobs.remove(this);
                }
                MessageBusFactory.getStandardBroadcastingBus().unsubscribe(channel, ServiceProjectProgress.class, this);
                // The reload is posted to the main thread, since the bus may call back on another
                // thread.
                Exec.inMain().submit(() -> {
                    // The state may have been left between the event and the posted run.
                    if (!isDisappearingOrDisappeared()) {
                        reload();
                    }
                });
            }
        };
        // The channel is kept with the listener so release() can unsubscribe it later.
        synchronized (mWaitingForJobs) {
            mWaitingForJobs.put(listener, channel);
        }
        MessageBusFactory.getStandardBroadcastingBus().subscribe(channel, ServiceProjectProgress.class, listener);
    }

    /**
     * Whether the last job of the project (e.g. an upload) failed.
     */
    private boolean hasFailed(DTO projectDTO) {
        final Result<Id, DSErr> id = projectDTO.get(DTId.class);
        if (!id.isOk()) {
            return false;
        }
        // Same first-or-last-segment rule as the broadcast channel in reloadAfterJobOf.
        final String primaryId = ViewProjectDetails.isOnlineProject(projectDTO)
                ? id.get().getSegment(0) : id.get().getLastSegment();
        return mServiceProjects.getLastFailure(primaryId).isPresent();
    }

    private static boolean isDamaged(DTO projectDTO) {
        // Online projects never count as damaged; a missing health status defaults to OK, so only
        // an explicit DAMAGED matches.
        return !ViewProjectDetails.isOnlineProject(projectDTO)
                && projectDTO.get(DTProjectHealthStatus.class, DTProjectHealthStatus.ProjectHealthStatus.OK)
                == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED;
    }

    @Override
    public boolean isMobileTransferAccepted() {
        // Read by askIfOnMobile: once true, transfers on a mobile connection run without asking
        // again.
        return mMobileTransferAccepted;
    }

    @Override
    public void setMobileTransferAccepted() {
        mMobileTransferAccepted = true;
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // Back always leaves to the prior state and is reported as handled.
        goBackToPriorUIState();
        return true;
    }

    @Override
    protected void release() {
        // Stops a read still running, so it does not update views of a released state.
        if (mLoading != null) {
            mLoading.interrupt();
        }
        // Unsubscribes each listener still waiting, so none reloads after release; held under the
        // lock because ended() removes entries too.
        synchronized (mWaitingForJobs) {
            for (Map.Entry<ServiceProjectProgress, String> waiting : mWaitingForJobs.entrySet()) {
                MessageBusFactory.getStandardBroadcastingBus().unsubscribe(waiting.getValue(), ServiceProjectProgress.class, waiting.getKey());
            }
            mWaitingForJobs.clear();
        }
        super.release();
    }
}
