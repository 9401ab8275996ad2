/*
 * Runs in a fixed order: pick the session, open the project's data source, make sure a cloud
 * counterpart exists (creating it and storing its id if needed), push the repository's master
 * branch into it, release the data source, update the index and optionally export. A failure at
 * any step becomes a ProcessingException naming the project. A lock held on the cloud project is
 * broken once when force lock is set. All constructor input and the force lock flag are persisted,
 * so a restored job repeats the same push.
 */
package de.brilaro.cewe.applib.core.service.projects;

import com.brilaro.wiz.MergeStrategy;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PushException;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.sources.Common;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.CMPUpdateProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;
import de.brilaro.wiz.CMPRemotePackRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;

/**
 * Uploads a local project into the cloud: a project that has no cloud counterpart yet gets one
 * (its client meta info names the local id, its description is the order position of the
 * project), and the project's repository is pushed into it. The cloud id is kept in the project
 * for its index. With order data, the cloud project is linked to that order. With a session given,
 * the project goes to that session's account (e.g. the upload-only session of an order), else to
 * that of the cloud source. With the export setting, a copy of the project is also written as an
 * archive into the export folder.
 */
public class ProjectJobPush extends ProjectJob {

    /**
     * Lock hint sent when the cloud project is created and when it is locked to link an order.
     */
    private static final String LOCK_HINT = "push";

    private final CWResources mResources;
    private final File mExportDir;
    private final boolean mExport;
    private final CMPNewProject.OpsOrderData mOpsOrderData;
    private final CMPSession mSession;
    /**
     * Ids of the sources to log in to before the push; never null, so toJson always writes an
     * array, empty when no ids were given.
     */
    private final List<String> mDataSourceIds;

    ProjectJobPush(ServiceProjects services, String localId, AbsAnalyticsCewe analytics, CWResourcesFactory resources,
                   File exportDir, boolean export, CMPNewProject.OpsOrderData opsOrderData, CMPSession session,
                   Collection<String> dataSourceIds) {
        super(services, localId);
        mResources = services.getCwResources();
        mExportDir = exportDir;
        mExport = export;
        mOpsOrderData = opsOrderData;
        mSession = session;
        // Copied, so later changes to the caller's collection don't alter the queued or persisted
        // job; null becomes an empty list.
        mDataSourceIds = dataSourceIds == null ? new ArrayList<>() : new ArrayList<>(dataSourceIds);
    }

    private ProjectJobPush(ServiceProjects services, String id, String localId, File exportDir, boolean export,
                           CMPNewProject.OpsOrderData opsOrderData, CMPSession session, List<String> dataSourceIds) {
        super(services, id, localId);
        mResources = services.getCwResources();
        mExportDir = exportDir;
        mExport = export;
        mOpsOrderData = opsOrderData;
        mSession = session;
        mDataSourceIds = dataSourceIds;
    }

    /**
     * Missing optional keys restore as no export folder, export off, no order data, no session, no
     * source ids and no force lock, matching what toJson leaves out. The id and localId keys are
     * required, and getString fails without them.
     */
    static Optional<ProjectJobPush> parse(ServiceProjects services, JSONObject object) {
        if (!object.optString("type", "").equals(QueueJobKind.PUSH.name())) {
            return Optional.none();
        }
        final JSONObject ops = object.optJSONObject("opsOrderData");
        final JSONObject session = object.optJSONObject("session");
        final List<String> ids = new ArrayList<>();
        final JSONArray arr = object.optJSONArray("dataSourceIds");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            ids.add(arr.getString(i));
        }
        final String exportDir = object.optString("exportDir", null);
        final ProjectJobPush job = new ProjectJobPush(services, object.getString("id"), object.getString("localId"),
                exportDir == null ? null : new File(exportDir), object.optBoolean("export", false),
                ops == null ? null : CMPNewProject.OpsOrderData.fromJson(ops),
                session == null ? null : new CMPSession(session), ids);
        // Force lock is not a constructor argument, so it is set on the rebuilt job after
        // construction.
        job.setForceLock(object.optBoolean("forceLock", false));
        return Optional.some(job);
    }

    /**
     * Logs in to the sources that the project's photos came from when the job was queued.
     */
    void bringRequiredSourcesOnline() {
        Common.bringSourcesOnline(getContext(), mDataSourceIds).logErr();
    }

    /**
     * @return the session of the given account, else the cloud source's
     */
    private ISession session() throws ProcessingException {
        // Without a session of its own, the job uses the cloud source's session as it is.
        if (mSession == null) {
            return getCMP();
        }
        final Optional<ISourceManager.ISource> source = SM.get().getSourceBySourceId("SourceCWCloud");
        if (!source.isPresent()) {
            throw new ProcessingException("CMP datasource is missing");
        }
        // A new API on the cloud source's underlying API with the given session set, so the calls
        // run under that session's account.
        final API api = new API(((DataSourceCeweMyPhotos) source.get().getDataSource()).getApi());
        api.setSession(mSession);
        return new CompatSession(api);
    }

    @Override
    public void process() throws ProcessingException {
        // The session comes first, so a missing cloud source fails the job before the project is
        // opened.
        final ISession session = session();
        final Result<DataSource, DSErr> data = getWorkspace().loadProjectDataSource(getProjectId());
        if (data.hasErr()) {
            throw new ProcessingException("cannot open project " + getProjectId(), data.getErr().asException());
        }
        try {
            // Only a data source backed by a repository can be pushed, because push works on its
            // Wiz repository.
            if (!(data.get() instanceof WIZDataSource)) {
                throw new ProcessingException("project " + getProjectId() + " is not kept in a repository");
            }
            final String remoteId = ensureRemote(session, data.get());
            push(session, (WIZDataSource) data.get(), remoteId);
        } finally {
            // Released in every case, after a failed push too.
            Lang.destroy(data.get());
        }
        // A failed index update is only logged; the upload has already happened, and the job still
        // succeeds.
        getWorkspace().updateIndex(getProjectId()).logErr();
        if (mExport && mExportDir != null) {
            // The export includes media and goes to the export folder as the local id plus .cip,
            // e.g. local id abc gives abc.cip. If the export fails, this job fails too, although
            // the push is done.
            new ProjectJobExport(getServices(), getProjectId(), new File(mExportDir, getProjectId() + ".cip"), true).process();
        }
    }

    /**
     * @return the id of the project's cloud counterpart, made (and kept in the project) if there
     *         is none
     */
    private String ensureRemote(ISession session, DataSource data) throws ProcessingException {
        // Reads the stored cloud id; a ResourceNotFound error means that no id was ever stored.
        final Result<String, DSErr> known = DS.executeTransaction(data, DataSource.IsolationLevel.Default,
                CWProjectIndex::readRemoteProjectId);
        if (known.isOk()) {
            final Result<CMPProject, DSErr> remote = session.getProject(known.get());
            // The counterpart exists: order data, if any, is linked into it, and its id is reused.
            if (remote.isOk()) {
                if (mOpsOrderData != null) {
                    linkOrder(session, known.get());
                }
                return known.get();
            }
            // A stored id whose cloud project no longer exists counts as no id, and a new
            // counterpart is created below; any other error fails the job.
            if (!remote.isErr(DSErr.DSErrType.ResourceNotFound)) {
                throw new ProcessingException("cannot read cloud project " + known.get(), remote.getErr().asException());
            }
        } else if (!known.isErr(DSErr.DSErrType.ResourceNotFound)) {
            throw new ProcessingException("cannot read the cloud id of " + getProjectId(), known.getErr().asException());
        }
        final CMPProject created = create(session);
        // The new id is written into the project, so the next push finds the counterpart instead
        // of creating another.
        final Result<None, DSErr> kept = DS.executeTransaction(data, DataSource.IsolationLevel.Default,
                tx -> CWProjectIndex.writeRemoteProjectId(tx, created.getId()));
        if (kept.hasErr()) {
            throw new ProcessingException("cannot keep the cloud id of " + getProjectId(), kept.getErr().asException());
        }
        return created.getId();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private CMPProject create(ISession session) throws ProcessingException {
        final Result<CWProject, DSErr> loaded = getWorkspace().load(getProjectId());
        if (loaded.hasErr()) {
            throw new ProcessingException("cannot load project " + getProjectId(), loaded.getErr().asException());
        }
        final CWProject<?> project = loaded.get();
        final CMPNewProject description;
        try {
            // Only the first article id of the project decides the cloud project's group and
            // article.
            final Iterator<Integer> articles = project.getArticleIds().iterator();
            if (!articles.hasNext()) {
                throw new ProcessingException("project " + getProjectId() + " has no article");
            }
            final Article article = mResources.getArticleProvider().getArticleById(articles.next());
            // The client meta info is a JSON object holding only the local id, e.g. {"id":"abc"}.
            final JSONObject meta = new JSONObject();
            meta.put("id", getProjectId());
            // The order's token is sent when the order data has one, else an empty string.
            description = new CMPNewProject(project.getDisplayName(), getServices().getKeyaccount(), article.getGroup(),
                    article.getId(), mOpsOrderData != null && mOpsOrderData.xtciToken != null ? mOpsOrderData.xtciToken : "",
                    project.createXTCIConverter().convert(project, 1).toString(), LOCK_HINT, null, mOpsOrderData,
                    null, meta.toString());
        } catch (ProcessingException e) {
            // ProcessingExceptions thrown here are passed on unchanged; anything else thrown while
            // describing the project is wrapped with the project id.
            throw e;
        } catch (Exception e) {
            throw new ProcessingException("cannot describe project " + getProjectId(), e);
        }
        final Result<CMPProject, DSErr> created = CompatSession.mapErr(session.getAPI().projects.post(description));
        if (created.hasErr()) {
            throw new ProcessingException("cannot create the cloud project of " + getProjectId(), created.getErr().asException());
        }
        final String lockId = created.get().getLockId();
        if (lockId != null && !lockId.isEmpty()) {
            // the repository takes the lock for itself while it pushes
            session.getAPI().projects.lockHint(created.get().getId()).delete(lockId);
        }
        LoggerFactory.getLogger(ProjectJobPush.class).info("created cloud project {} for {}", created.get().getId(), getProjectId());
        return created.get();
    }

    /**
     * Puts the order data into the cloud project.
     */
    private void linkOrder(ISession session, String remoteId) throws ProcessingException {
        // Locks the cloud project under the push hint, then writes an update built from the locked
        // project and the order data, using the lock's id.
        final Result<CMPProject, DSErr> linked = session.onLockedScope(remoteId, LOCK_HINT, locked ->
                CompatSession.mapErr(session.getAPI().projects.put(locked.getId(), locked.getLockId(),
                        new CMPUpdateProject(locked, mOpsOrderData))));
        if (linked.hasErr()) {
            throw new ProcessingException("cannot link cloud project " + remoteId + " to its order", linked.getErr().asException());
        }
    }

    private void push(ISession session, WIZDataSource data, String remoteId) throws ProcessingException {
        // Opens the cloud project as a remote pack repository that the Wiz push writes into.
        final Result<CMPRemotePackRepository, DSErr> repo = CMPRemotePackRepository.open(session, remoteId, null);
        if (repo.hasErr()) {
            throw new ProcessingException("cannot open cloud project " + remoteId, repo.getErr().asException());
        }
        try {
            // Pushes the local master branch with auto merge overwrite. Progress goes to the
            // project's listeners, and a cancelled job or an interrupted thread stops the push.
            data.getWiz().push("master", repo.get(), false, MergeStrategy.AUTO_MERGE_OVERWRITE, new Progress<Float>() {
                @Override
                public void publishProgress(Float progress) {
                    getProgressContext().publishProgress(progress);
                }

                @Override
                public boolean isInterrupted() {
                    return getProgressContext().isInterrupted();
                }
            });
        } catch (LockException e) {
            // Without force lock, a lock held elsewhere fails the job.
            if (!isForceLock()) {
                throw new ProcessingException(e);
            }
            // the lock of another device is broken once, then the push is tried again
            setForceLock(false);
            deleteLock(remoteId);
            // Force lock was cleared first, so a LockException on this retry fails the job instead
            // of breaking the lock again.
            push(session, data, remoteId);
        } catch (PushException e) {
            // Any other push failure fails the job, with the push error as cause.
            throw new ProcessingException(e);
        }
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.PUSH;
    }

    @Override
    JSONObject toJson() {
        // Writes the keys that parse reads: exportDir, opsOrderData and session only when present,
        // dataSourceIds always, and the current force lock flag, which is false once a lock has
        // been broken.
        JSONObject object = new JSONObject();
        object.put("type", getKind().name());
        object.put("localId", getProjectId());
        object.put("id", getJobId());
        if (mExportDir != null) {
            object.put("exportDir", mExportDir.getAbsolutePath());
        }
        object.put("export", mExport);
        if (mOpsOrderData != null) {
            object.put("opsOrderData", mOpsOrderData.toJson());
        }
        if (mSession != null) {
            object.put("session", mSession.getRawJSON());
        }
        final JSONArray ids = new JSONArray();
        for (String id : mDataSourceIds) {
            ids.put(id);
        }
        object.put("dataSourceIds", ids);
        object.put("forceLock", isForceLock());
        return object;
    }
}
