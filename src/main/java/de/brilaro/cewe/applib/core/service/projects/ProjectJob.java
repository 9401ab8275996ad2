package de.brilaro.cewe.applib.core.service.projects;

import android.content.Context;

import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.json.JSONObject;
import de.brilaro.shoppingcart.Cart;

import java.io.File;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;

/**
 * A job of the project queue ({@link ServiceProjects}): it works on one project, named by its
 * local id or its cloud id, and tells its state to the listeners of the project's broadcasting id.
 * A job is persisted as JSON ({@link #toJson()}, "type" names its kind) so that it is done after a
 * restart too.
 */
public abstract class ProjectJob {

    /**
     * Where the hash resources of a project (ids of data source "hr") are read from.
     */
    public enum OnlineResourceMode {
        /** read from the cloud when they are used */
        CLOUD_STYLE,
        /** kept on the device: a downloaded project brings them along */
        LOCAL_STYLE
    }

    /** How long {@link #waitOrCancel()} gives the user to cancel a job that was just queued. */
    static final long DEFAULT_CANCEL_WAIT_MILLIS = 500L;

    private final ServiceProjects mServices;
    private final String mJobId;
    private final String mProjectId;
    private final ProgressContext mProgressContext = new ProgressContext();
    private volatile boolean mCanceled;
    private volatile boolean mForceLock;

    /**
     * A new job with a new id.
     */
    ProjectJob(ServiceProjects services, String projectId) {
        this(services, UUID.randomUUID().toString(), projectId);
    }

    /**
     * A job of a known id, e.g. a restored one.
     */
    ProjectJob(ServiceProjects services, String jobId, String projectId) {
        mServices = services;
        mJobId = jobId;
        mProjectId = projectId;
    }

    /**
     * Rebuilds a persisted job of any kind.
     *
     * @return none if the JSON names no kind that is persisted
     */
    static Optional<? extends ProjectJob> parse(ServiceProjects services, JSONObject object) {
        Optional<? extends ProjectJob> job = ProjectJobPush.parse(services, object);
        if (!job.isPresent()) {
            job = ProjectJobPull.parse(services, object);
        }
        if (!job.isPresent()) {
            job = ProjectJobDelete.parse(services, object);
        }
        if (!job.isPresent()) {
            job = ProjectJobRename.parse(services, object);
        }
        if (!job.isPresent()) {
            job = ProjectJobRestore.parse(services, object);
        }
        if (!job.isPresent()) {
            job = ProjectJobClone.parse(services, object);
        }
        if (!job.isPresent()) {
            job = ProjectJobExport.parse(services, object);
        }
        return job;
    }

    /**
     * Does the work of the job, on the queue's thread.
     */
    public abstract void process() throws ProcessingException;

    public abstract QueueJobKind getKind();

    /**
     * @return the persisted form of the job; null for jobs that are not persisted
     */
    abstract JSONObject toJson();

    public String getJobId() {
        return mJobId;
    }

    /**
     * @return the local or the cloud id of the project the job works on
     */
    public String getProjectId() {
        return mProjectId;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    /**
     * @return whether a lock that another device holds on the cloud project is to be broken
     */
    public boolean isForceLock() {
        return mForceLock;
    }

    public void setForceLock(boolean forceLock) {
        mForceLock = forceLock;
    }

    /**
     * @return where the job publishes its progress (0 to 1) and learns that it is to stop
     */
    ProgressContext getProgressContext() {
        return mProgressContext;
    }

    void notifyWait() {
        bus().onWait(mJobId);
    }

    void notifyProcessing() {
        bus().onProcessing(mJobId);
    }

    void notifySuccess() {
        bus().onSuccess(mJobId);
    }

    void notifyCancel() {
        bus().onCancel(mJobId);
    }

    void notifyFail(Throwable failure) {
        bus().onFail(mJobId, failure);
    }

    private ServiceProjectProgress bus() {
        return mServices.getBroadcastBus(mProjectId);
    }

    /**
     * Gives the user {@link #DEFAULT_CANCEL_WAIT_MILLIS} to cancel the job.
     */
    void waitOrCancel() throws ProcessingException {
        waitOrCancel(DEFAULT_CANCEL_WAIT_MILLIS);
    }

    /**
     * Waits the given time, then goes on unless the job was cancelled meanwhile.
     *
     * @throws ProcessingException if the job is cancelled or the thread interrupted
     */
    void waitOrCancel(long millis) throws ProcessingException {
        final long end = System.currentTimeMillis() + millis;
        try {
            long left;
            while (!mCanceled && (left = end - System.currentTimeMillis()) > 0) {
                Thread.sleep(Math.min(left, 50L));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ProcessingException("interrupted", e);
        }
        if (mCanceled) {
            throw new ProcessingException("job " + mJobId + " was cancelled");
        }
    }

    ServiceProjects getServices() {
        return mServices;
    }

    Context getContext() {
        return mServices.getContext();
    }

    Cart getCart() {
        return mServices.getCart();
    }

    CWWorkspace getWorkspace() {
        return mServices.getWorkspace();
    }

    DataSourcePool getPool() {
        return mServices.getPool();
    }

    /**
     * @return the session of the cloud source
     */
    ISession getCMP() throws ProcessingException {
        return mServices.getCMP();
    }

    /**
     * The projects' hash resources are kept on the device (the store of
     * {@link DataSourceHashResources}), so a project taken from the cloud brings them along.
     */
    OnlineResourceMode getOnlineResourceMode() {
        return OnlineResourceMode.LOCAL_STYLE;
    }

    /**
     * @return the hash resources of this job's cloud project, kept in the app's store
     */
    DataSourceHashResources getHashResources() throws ProcessingException {
        return new DataSourceHashResources(getCMP(), mProjectId,
                new File(getContext().getFilesDir(), DataSourceHashResources.STORE_FOLDER), getPool());
    }

    /**
     * Breaks the lock on the cloud project, e.g. one left by a device that stopped while it
     * worked on the project.
     */
    void deleteLock(String cmpId) throws ProcessingException {
        final ISession session = getCMP();
        final Result<CMPProject, DSErr> project = session.getProject(cmpId);
        if (project.hasErr()) {
            throw new ProcessingException("cannot read the lock of " + cmpId, project.getErr().asException());
        }
        final String lockId = project.get().getLockId();
        if (lockId == null || lockId.isEmpty()) {
            return;
        }
        final Result<None, ?> deleted = session.getAPI().projects.lockHint(cmpId).delete(lockId);
        if (deleted.hasErr()) {
            throw new ProcessingException("cannot delete the lock of " + cmpId + ": " + deleted.getErr());
        }
        LoggerFactory.getLogger(ProjectJob.class).info("deleted lock {} of {}", lockId, cmpId);
    }

    /**
     * The progress of the job: published to the listeners of the project, and asked by the work
     * whether to stop (the job is cancelled or the queue's thread interrupted).
     */
    class ProgressContext {

        void publishProgress(float progress) {
            bus().onProgress(mJobId, progress);
        }

        boolean isInterrupted() {
            return mCanceled || Thread.currentThread().isInterrupted();
        }
    }
}
