package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.project.CWProject;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;

/**
 * Goes directly into the editor of the first project of a project list of the workspace (e.g. the
 * newest postcard): while the project is opened it shows a wait, then it switches to the project's
 * editor. When no project of the list opens as a project of the given kind, it says so.
 * Back from the editor passes this state by, to the state before it.
 *
 * @param <P> the kind of project to edit
 */
public class UIS_EasyWorkspaceFlow<P extends CWProject> extends AbsUIS<UIController<?>, WDYActivity> {

    private final ProjectListDataProviderForWorkspace mProvider;
    private final Class<P> mProjectClass;
    private final FrameLayout mContent;
    private final WaitingView mWaitingView;
    private Task<?> mOpening;

    /**
     * @param provider     the projects, read already (see ProjectListDataProviderForWorkspace.preloadAsync)
     * @param projectClass the kind of project to edit
     */
    public UIS_EasyWorkspaceFlow(UIController<?> controller, String name, ProjectListDataProviderForWorkspace provider, Class<P> projectClass) {
        super(controller, name);
        mProvider = provider;
        mProjectClass = projectClass;

        mContent = new FrameLayout(getContext());
        mContent.setBackgroundColor(Color.WHITE);
        mWaitingView = new WaitingView(getContext());
        mContent.addView(mWaitingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mContent);

        getActionbarConfigurator().clear().setHierarchyUpAction((item) -> goBackToPriorUIState()).apply();
    }

    /**
     * Made again from the back stack when the editor it opened goes back: the way into the editor
     * is done, so it goes on back to the state before it.
     */
    public UIS_EasyWorkspaceFlow(UIController<?> controller, Bundle state) {
        this(controller, UIS_EasyWorkspaceFlow.class.getName(), null, null);
    }

    @Override
    protected void onAppear() {
        super.onAppear();
        if (mProvider == null) {
            main.runLater(this::goBackToPriorUIState);
            return;
        }
        mWaitingView.showWait();
        mOpening = Task.create(Exec.inBackground(), this::openFirstProject)
                .whenDone(Exec.inMain(), (res) -> {
                    mWaitingView.hideWait();
                    if (res.isOk()) {
                        edit(res.get());
                    } else if (!isDisappearingOrDisappeared()) {
                        showMessage(getRString(R.string.pm_no_matching_project));
                    }
                    return Result.none();
                });
    }

    /**
     * Opens the projects of the list in their order until one opens as the kind to edit; blocks.
     *
     * @return that project; ResourceNotFound if none does (or the state was left meanwhile)
     */
    private Result<P, DSErr> openFirstProject() {
        for (DTO dto : mProvider.getProjects()) {
            if (Thread.currentThread().isInterrupted()) {
                // the state was left
                break;
            }
            final String projectId = dto.get(DTId.class).get().getLastSegment();
            final Result<P, DSErr> project = mProvider.getWorkspace().load(mProjectClass, projectId);
            if (project.isOk()) {
                return project;
            }
            LoggerFactory.getLogger(UIS_EasyWorkspaceFlow.class).warn("project {} is left out: {}", projectId, project.getErr());
        }
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no " + mProjectClass.getSimpleName() + " in " + mProvider));
    }

    /**
     * Switches to the editor of the project; a project of a kind the app has no editor for is told
     * instead.
     */
    private void edit(P project) {
        if (isDisappearingOrDisappeared()) {
            project.destroy();
            return;
        }
        try {
            getController().switchToUIState(UIStates.UIDirection.Forward, project);
        } catch (IllegalArgumentException e) {
            project.destroy();
            showMessage(e.getMessage());
        }
    }

    private void showMessage(String text) {
        final TextView message = new TextView(getContext());
        final int padding = UIProperties.GetPadding();
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        message.setText(text);
        mContent.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void release() {
        if (mOpening != null) {
            mOpening.interrupt();
        }
        super.release();
    }
}
