/*
 * Renames a project as a job of the project queue, choosing the local path when the project id
 * holds a "-" and the cloud path otherwise. The local path opens the project's data source, writes
 * the name in one transaction, releases the data source, then refreshes the project's index entry.
 * The cloud path sends an update from within the session's locked scope for the project. toJson
 * and parse carry a job through the persisted queue under the keys type, id, anyId and newName.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.CMPUpdateProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.Scrapers;

import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;

/**
 * Gives a project a new name: a local project (its id holds a "-") keeps it in its meta data and
 * index entry, a cloud project gets it as its title under the project's lock.
 */
public class ProjectJobRename extends ProjectJob {

    private final String mNewName;

    ProjectJobRename(ServiceProjects services, String localOrRemote, String newName) {
        super(services, localOrRemote);
        mNewName = newName;
    }

    /**
     * Used by parse to rebuild a persisted job with the job id that toJson stored under "id".
     */
    private ProjectJobRename(ServiceProjects services, String id, String localOrRemote, String newName) {
        super(services, id, localOrRemote);
        mNewName = newName;
    }

    static Optional<ProjectJobRename> parse(ServiceProjects services, JSONObject object) {
        // A missing "type" compares as "" and so yields none instead of a job.
        if (object.optString("type", "").equals(QueueJobKind.RENAME.name())) {
            return Optional.some(new ProjectJobRename(services, object.getString("id"), object.getString("anyId"),
                    object.getString("newName")));
        }
        return Optional.none();
    }

    @Override
    public void process() throws ProcessingException {
        // For example, an id "a1b2-c3" is renamed locally and "12345" in the cloud.
        if (getProjectId().contains("-")) {
            renameLocal();
        } else {
            renameRemote();
        }
    }

    private void renameLocal() throws ProcessingException {
        final Result<DataSource, DSErr> data = getWorkspace().loadProjectDataSource(getProjectId());
        if (data.hasErr()) {
            throw new ProcessingException("cannot open project " + getProjectId(), data.getErr().asException());
        }
        final Result<None, DSErr> written;
        try {
            written = DS.executeTransaction(data.get(), DataSource.IsolationLevel.Default,
                    tx -> Scrapers.writeProjectName(tx, mNewName));
        } finally {
            Lang.destroy(data.get());
        }
        if (written.hasErr()) {
            throw new ProcessingException("cannot rename project " + getProjectId(), written.getErr().asException());
        }
        // A failed index update is only logged, so the rename still counts as done.
        getWorkspace().updateIndex(getProjectId()).logErr();
    }

    private void renameRemote() throws ProcessingException {
        final ISession session = getCMP();
        // Every other field, and the lock id, comes from the locked project, so the update differs
        // from its current state only by the name.
        final Result<CMPProject, DSErr> renamed = session.onLockedScope(getProjectId(), "rename", locked ->
                CompatSession.mapErr(session.getAPI().projects.put(locked.getId(), locked.getLockId(),
                        new CMPUpdateProject(mNewName, locked.getTradingPartnerId(), locked.getArticleGroupId(),
                                locked.getArticleId(), locked.getOrderTxtToken(), locked.getProductDescription(),
                                locked.getUploadPercent(), locked.getOpsOrderData(), locked.getClientMetaInfo(),
                                locked.getLockId()))));
        if (renamed.hasErr()) {
            throw new ProcessingException("cannot rename cloud project " + getProjectId(), renamed.getErr().asException());
        }
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.RENAME;
    }

    @Override
    JSONObject toJson() {
        JSONObject object = new JSONObject();
        object.put("type", getKind().name());
        // The project id goes under "anyId", which parse passes back as localOrRemote.
        object.put("anyId", getProjectId());
        object.put("newName", mNewName);
        object.put("id", getJobId());
        return object;
    }
}
