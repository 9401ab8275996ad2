/*
 * Runs as a queued job: after the cancel window it asks the workspace for a copy of the project,
 * optionally renames the copy, releases it, then updates the workspace index for the copy's id.
 * The JSON form holds the type, the local id, the job id and the name format when there is one.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.Scrapers;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;

/**
 * Copies a local project in the workspace. With a new name, which is a format taking the name of
 * the copy (e.g. "Copy of %1$s"), the copy gets that name; else it keeps the name of the
 * original.
 */
public class ProjectJobClone extends ProjectJob {

    /**
     * None keeps the copy's own name. Only a present format is persisted, and parse turns a
     * missing key back into none.
     */
    private final Optional<String> mNewName;

    ProjectJobClone(ServiceProjects services, String localId, Optional<String> newName) {
        super(services, localId);
        mNewName = newName;
    }

    private ProjectJobClone(ServiceProjects services, String id, String localId, Optional<String> newName) {
        super(services, id, localId);
        mNewName = newName;
    }

    static Optional<ProjectJobClone> parse(ServiceProjects services, JSONObject object) {
        if (object.optString("type", "").equals(QueueJobKind.CLONE.name())) {
            return Optional.some(new ProjectJobClone(services, object.getString("id"), object.getString("localId"),
                    Optional.ofNullable(object.optString("newName", null))));
        }
        return Optional.none();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void process() throws ProcessingException {
        // Gives the user the cancel window before anything is copied; a cancel throws, and no copy
        // is made.
        waitOrCancel();
        final Result<CWProject, DSErr> copy = getWorkspace().createCopy(getProjectId());
        if (copy.hasErr()) {
            throw new ProcessingException("cannot copy project " + getProjectId(), copy.getErr().asException());
        }
        final CWProject project = copy.get();
        try {
            if (mNewName.isPresent()) {
                // The format gets the copy's display name as its one argument, e.g. Copy of %1$s
                // with Holiday gives Copy of Holiday.
                final String name = String.format(mNewName.get(), project.getDisplayName());
                // The name is written inside a transaction on the copy's data.
                final Result<None, DSErr> renamed = DS.executeTransaction(project.getData(), DataSource.IsolationLevel.Default,
                        tx -> Scrapers.writeProjectName(tx, name));
                if (renamed.hasErr()) {
                    throw new ProcessingException("cannot name the copy of " + getProjectId(), renamed.getErr().asException());
                }
            }
        } finally {
            // The copy is released whether or not renaming worked, so a failed rename still leaves
            // the copy in the workspace.
            project.destroy();
        }
        // The index update uses the id read from the released project; its failure is only logged.
        getWorkspace().updateIndex(project.getId()).logErr();
        LoggerFactory.getLogger(ProjectJobClone.class).info("copied {} to {}", getProjectId(), project.getId());
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.CLONE;
    }

    @Override
    JSONObject toJson() {
        JSONObject object = new JSONObject();
        object.put("type", getKind().name());
        object.put("localId", getProjectId());
        if (mNewName.isPresent()) {
            object.put("newName", mNewName.get());
        }
        object.put("id", getJobId());
        return object;
    }
}
