/*
 * Runs project jobs such as push, pull, rename, restore, delete, clone, export and import-all one
 * at a time in the background, and persists each queued job as JSON so it can be reloaded after a
 * restart. A public method builds a job and passes it to addJob, which stores it under the jobs
 * directory and puts it on the waiting queue. A waiting thread moves each job to the processing
 * queue, and a single processing thread runs it and deletes its stored copy if it succeeds. Failed
 * jobs stay in memory so they can be retried, cancelled or reported, and destroy stops both
 * threads by sending each one a terminate job.
 */
package de.brilaro.cewe.applib.core.service.projects;

import android.app.Activity;
import android.content.Context;

import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PullException;
import com.brilaro.wiz.remote.RemoteStatus;

import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.sources.Common;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.wiz.CMPRemotePackRepository;

import io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.dao.Snapshot;

public class ServiceProjects implements Destroyable {

    /**
     * Each persisted job is stored at the path jobs/<jobId> inside mQueueStorage, so the job id is
     * also its file name.
     */
    private static final String DIR_JOBS = "jobs";

    private final CWWorkspace mWorkspace;
    private final Cart mCart;
    /**
     * Jobs that are ready for the processing thread. Only the waiting thread fills this queue,
     * apart from the terminate job that destroy adds.
     */
    private final BlockingQueue<ProjectJob> mProjectJobs;
    /**
     * Stage before mProjectJobs. addJob and replays enter here, and the waiting thread moves each
     * job on after notifying its listeners.
     */
    private final BlockingQueue<ProjectJob> mProjectJobsToWait;
    private final Executor mExecutor;
    private final Executor mWaitExecutor;
    /**
     * Jobs whose process call threw without being cancelled. Every read and write of this list is
     * synchronized on the list itself.
     */
    private final List<FailedJob> mFailedJobs;
    private final DataSource mQueueStorage;
    /**
     * The job the processing thread is running, or null between jobs. Readers copy it into a local
     * first so that the null check and the later use see the same job.
     */
    private volatile ProjectJob mCurrentJob;
    /**
     * Set by destroy, by a terminate job or by an interrupt. Both loops check it only after take
     * returns, so a blocked thread needs a queued job to notice it.
     */
    private volatile boolean mShutdown;
    private XTCIService mXtciService;
    private Context mContext;

    public ServiceProjects(CWWorkspace workspace, Cart cart, File configDir, XTCIService xtciService, Context context) {
        File storeDir = new File(configDir, "unix");
        mWorkspace = workspace;
        mCart = cart;
        mProjectJobs = new LinkedBlockingQueue<>();
        mProjectJobsToWait = new LinkedBlockingQueue<>();

        // Single-thread pool, so jobs are processed strictly one after another, and the restore
        // task below is submitted to it before the processing loop.
        mExecutor = Exec.newFixedThreadPool(1, "central project queue", 1);
        mWaitExecutor = Exec.newFixedThreadPool(1, "notify wait executor", 1);
        mFailedJobs = new ArrayList<>();
        mXtciService = xtciService;
        mContext = context;

        try {
            // The queue storage needs this directory. If it cannot be created the service cannot
            // run, so the failure is raised as a Panic.
            Files.mkdirs(storeDir);
        } catch (Files.AccessDeniedException e) {
            throw new Panic(e);
        }
        mQueueStorage = VFS.subDataSource("ServiceProjects.QueueStorage", storeDir).get();

        // Restored jobs are re-added without persisting, because their files already exist under
        // jobs.
        restoreQueueAsync();

        // Waiting loop: takes each job from mProjectJobsToWait, announces the waiting state again,
        // pauses 10 ms and then hands the job to the processing queue.
        Task.create(mWaitExecutor, () -> {
            while (!mShutdown) {
                try {
                    ProjectJob job = mProjectJobsToWait.take();
                    // The terminate job from destroy only wakes this thread. It is not forwarded,
                    // because destroy already puts it on mProjectJobs as well.
                    if (job.getKind() == QueueJobKind.TERMINATE) {
                        continue;
                    }
                    job.notifyWait();
                    Thread.sleep(10);
                    mProjectJobs.offer(job);
                } catch (InterruptedException e) {
                    mShutdown = true;
                    LoggerFactory.getLogger(ServiceProjects.class).warn("notify wait failed: ", e);
                }
            }
            return Result.none();
        }).logErr();

        // Processing loop: each job is published at progress 0, processed, published at 1 and then
        // marked successful. If it succeeds its stored JSON is deleted, and if it fails the file
        // stays, so it is restored again at the next start.
        Task.create(mExecutor, () -> {
            try {
                while (!mShutdown) {
                    try {
                        final ProjectJob job;

                        job = mProjectJobs.take();
                        mCurrentJob = job;


                        try {
                            // The kind is checked before process runs, so for the terminate job
                            // this branch ends the loop.
                            if (job.getKind() == QueueJobKind.TERMINATE) {
                                mShutdown = true;
                                continue;
                            }
                            job.notifyProcessing();
                            job.getProgressContext().publishProgress(0);
                            job.process();
                            job.getProgressContext().publishProgress(1);
                            job.notifySuccess();

                            // The stored entry is deleted on another executor so that the next job
                            // can start at once. A delete error is only logged.
                            Task.create(Exec.inMainBackground(), () -> {
                                Result<None, DSErr> r = DS.delete(mQueueStorage, Path.create(DIR_JOBS, job.getJobId()));
                                r.logErr();
                                return r;
                            });


                        } catch (InterruptProcessingException intr) {
                            mShutdown = true;
                            continue;
                        } catch (Throwable e) {

                            // A job cancelled through cancel ends here once its process call
                            // throws. It is reported as cancelled and then as successful, so it is
                            // not added to mFailedJobs.
                            if (job.isCanceled()) {
                                LoggerFactory.getLogger(getClass()).warn("job has been cancelled: ", e);
                                job.notifyCancel();
                                job.notifySuccess();
                            } else {

                                LoggerFactory.getLogger(getClass()).warn("job has failed: ", e);

                                notifyFail(job, e);
                            }

                        } finally {
                            // Cleared in every outcome so that getProjectJob, isSafeToModify and
                            // cancel no longer match the finished job.
                            mCurrentJob = null;
                        }
                    } catch (InterruptedException e) {
                        mShutdown = true;
                    }
                }
            } finally {
                LoggerFactory.getLogger(ServiceProjects.class).info("shutdown projects queue");
            }
            return Result.none();
        }).logErr();


    }

    Context getContext() {
        return mContext;
    }

    /**
     * Keeps at most one failed entry per project id. Older entries for the same project are
     * removed from a copy so the list can change during the loop. Listeners are notified after the
     * lock is released.
     */
    private void notifyFail(ProjectJob job, Throwable e) {
        synchronized (mFailedJobs) {
            ArrayList<FailedJob> failedJobsCopy = new ArrayList<>(mFailedJobs);
            for (FailedJob failedJob : failedJobsCopy) {
                if (failedJob.getLocalOrRemoteId().equals(job.getProjectId())) {
                    mFailedJobs.remove(failedJob);
                }
            }
            mFailedJobs.add(new FailedJob(e, job.getProjectId(), job.getJobId(), job.toJson()));
        }
        job.notifyFail(e);
    }


    /**
     * Reads every file under jobs, parses each one into a job and queues it without writing it
     * again. Files that cannot be read, are not valid JSON or that ProjectJob.parse rejects are
     * deleted so they are not retried at every start. If the listing itself fails, nothing is
     * restored.
     */
    private void restoreQueueAsync() {

        Task.create(mExecutor, () -> {
            Result<List<DTO>, DSErr> r = DS.list(mQueueStorage, Path.create(DIR_JOBS));
            r.logErr();
            if (r.isOk()) {
                LoggerFactory.getLogger(ServiceProjects.class).info("restoring {} jobs", r.get().size());
                for (DTO dto : r.get()) {
                    Result<Path, DSErr> path = dto.get(DTPath.class);
                    // Entries returned by DS.list are expected to carry a path, and assertOk
                    // enforces this.
                    path.assertOk();
                    Result<String, DSErr> content = DS.readUTF8(mQueueStorage, path.get());
                    content.logErr();
                    if (content.isOk()) {
                        try {
                            JSONObject jobJson = new JSONObject(content.get());
                            Optional<? extends ProjectJob> projectJob = ProjectJob.parse(ServiceProjects.this, jobJson);
                            if (projectJob.isPresent()) {
                                LoggerFactory.getLogger(getClass()).info("restored {}", jobJson);
                                addJob(projectJob.get(), false);
                            } else {
                                LoggerFactory.getLogger(getClass()).warn("cannot restore job {}", path.get());
                                DS.delete(mQueueStorage, path.get()).logErr();
                            }
                        } catch (JSONException e) {
                            LoggerFactory.getLogger(ServiceProjects.class).warn("failed to read json restore-job-config", e);
                            DS.delete(mQueueStorage, path.get()).logErr();
                        }
                    } else {
                        DS.delete(mQueueStorage, path.get()).logErr();
                    }
                }
            }
            return Result.none();
        }).logErr();
    }

    /**
     * The key account comes from the workspace's article provider. A missing entity is treated as
     * fatal rather than returned as an error.
     */
    int getKeyaccount() {
        try {
            return getCwResources().getArticleProvider().getKeyaccount();
        } catch (EntityNotFoundException e) {
            throw new Panic(e);
        }
    }

    CWResources getCwResources() {
        return getWorkspace().getCWResources();
    }

    /**
     * Returns a publisher for ServiceProjectProgress events on the standard broadcasting bus,
     * addressed by the id from getBroadcastingId.
     */
    ServiceProjectProgress getBroadcastBus(String localOrRemote) {
        return MessageBusFactory.getStandardBroadcastingBus().publish(getBroadcastingId(localOrRemote), ServiceProjectProgress.class);
    }

    Cart getCart() {
        return mCart;
    }

    public CWWorkspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * Builds the bus address for a project. For example, id abc gives srp/abc, and listeners must
     * subscribe with the same string.
     */
    public String getBroadcastingId(String localOrRemote) {
        return "srp/" + localOrRemote;
    }

    public void push(String localOrRemote,
                     Context dsActivity,
                     AbsAnalyticsCewe analyticsCewe,
                     CWResourcesFactory cwResourcesFactory,
                     File exportDir,
                     boolean uploadAfter,
                     CMPNewProject.OpsOrderData modifyOopsOrder,
                     CMPSession session,
                     Collection<String> dsIds) {

        // The push job receives everything it needs through its constructor, including the data
        // source ids and the optional order data, so that it can later be serialized and replayed.
        ProjectJob job = new ProjectJobPush(this, localOrRemote, analyticsCewe, cwResourcesFactory, exportDir, uploadAfter, modifyOopsOrder, session,dsIds);
        job.notifyWait();
        addJob(job);
    }

    public void pull(String localOrRemote, AbsAnalyticsCewe cwAnalyticsCewe) {
        addJob(new ProjectJobPull(this, localOrRemote, cwAnalyticsCewe));
    }

    public void rename(String localOrRemote, String newName) {
        addJob(new ProjectJobRename(this, localOrRemote, newName));
    }

    public void restore(String localOrRemote, Snapshot toRestore) {
        addJob(new ProjectJobRestore(this, localOrRemote, toRestore));
    }

    public void delete(String localOrRemote, boolean onServer) {
        addJob(new ProjectJobDelete(this, localOrRemote, onServer));
    }

    public void clone(String localOrRemote, Optional<String> newName) {
        addJob(new ProjectJobClone(this, localOrRemote, newName));
    }

    public void export(String localOrRemote, File dstCipFile, boolean includeMedia) {
        addJob(new ProjectJobExport(this, localOrRemote, dstCipFile, includeMedia));
    }

    public void importAll() {
        addJob(new ProjectJobImportAll(this));
    }

    /**
     * A ProcessingException from getCMP, meaning the cloud source or session is missing, becomes a
     * ServiceUnavailable DSErr instead of being thrown.
     */
    public Result<CMPProject, DSErr> getRemoteProject(String remoteId) {
        try {
            return getCMP().getProject(remoteId);
        } catch (ProcessingException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "myphotos is not configured"));
        }
    }

    private void addJob(ProjectJob job) {
        addJob(job, true);
    }

    /**
     * Jobs enter through the waiting queue, never directly through mProjectJobs. When persist is
     * true the JSON is written in the background, so the job can be queued before its file exists.
     */
    private void addJob(ProjectJob job, boolean persist) {
        job.notifyWait();
        mProjectJobsToWait.offer(job);
        if (persist) {
            Task.create(Exec.inMainBackground(), () -> {
                JSONObject jsonObject = job.toJson();
                if (jsonObject != null) {
                    DS.writeUTF8(mQueueStorage, Path.create(DIR_JOBS, job.getJobId()), jsonObject.toString()).logErr();
                    LoggerFactory.getLogger(ServiceProjects.class).info("saved {}", jsonObject);
                } //if jsonObject == null then no entry which implies no restore
                return Result.none();
            });
        }
    }

    /**
     * Searches queued jobs first and then the running job. Jobs still in mProjectJobsToWait are
     * not found, and failed jobs are not found either, unlike in isSafeToModify.
     */
    public Optional<ProjectJob> getProjectJob(String localOrRemote) {
        for (ProjectJob job : mProjectJobs) {
            if (applies(job, localOrRemote)) {
                return Optional.some(job);
            }
        }
        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null && applies(currentJob, localOrRemote)) {
            return Optional.some(currentJob);
        }
        return Optional.none();
    }


    /**
     * Runs at low priority. A missing session and an error from getProjects both end as an
     * AsyncErr of type Failed, and the task logs its own error.
     */
    public Task<List<CMPProject>> listRemoteProjects() {

        Task<List<CMPProject>> task = Task.create(Exec.inLowPriority(), () -> {
            Result<List<CMPProject>, DSErr> results;
            try {
                results = getCMP().getProjects();
            } catch (ProcessingException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }
            if (results.hasErr()) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, results.getErr()));
            }
            return Result.ok(results.get());
        });
        task.logErr();
        return task;
    }


    /**
     * Compares a local project with its remote pack repository. A project without a remote id, or
     * a comparison that returns no status, gives an empty status on master. Failures to load the
     * data source, open the repository, pull or lock give a Failed AsyncErr.
     */
    public Task<RemoteStatus> compareWithRemote(final DTO dtProject) {
        return Task.create(Exec.inLowPriority(), () -> {
            // The local project id is the last segment of the DTO's id.
            Id id = dtProject.get(DTId.class).get();
            final String projectId = id.getLastSegment();

            final String remoteId = dtProject.get(DTRemoteProjectId.class, null);
            if (remoteId == null) {
                //No remote counterpart, compare with nothing
                return Result.ok(new RemoteStatus("master", null, new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
            }

            Result<DataSource, DSErr> dataSource = getWorkspace().loadProjectDataSource(projectId);
            if (dataSource.hasErr()) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, dataSource.getErr()));
            }


            final Result<CMPRemotePackRepository, DSErr> remoteRepo;
            try {
                remoteRepo = CMPRemotePackRepository.open(getCMP(), remoteId, null);
            } catch (ProcessingException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }

            if (remoteRepo.hasErr()) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, remoteRepo.getErr()));
            }


            // The project data source is expected to be a WIZDataSource. Any other type causes a
            // ClassCastException inside the task.
            WIZDataSource wizDataSource = (WIZDataSource) dataSource.get();
            try {
                // Only the first status in the list is used.
                List<RemoteStatus> remoteStatus = wizDataSource.getWiz().getRemoteStatus(remoteRepo.get(), false);
                if (remoteStatus.size() > 0) {
                    return Result.ok(remoteStatus.get(0));
                }
            } catch (PullException | LockException e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }

            return Result.ok(new RemoteStatus("master", null, new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        });
    }

    /**
     * Replays only the first failed job that matches, while a waiting dialog is shown on the
     * current activity. A push job first brings its required data sources online. The entry is
     * removed before the replay, and the loop breaks at once so the list is not iterated after the
     * change.
     */
    public void retry(final String localOrRemote) {
        WaitingDialog.forRunnable(UIController.getInstance(null).getActivity(), false, null, () -> {
                    synchronized (mFailedJobs) {
                        for (FailedJob failedJob : mFailedJobs) {
                            if (applies(failedJob, localOrRemote)) {
                                mFailedJobs.remove(failedJob);
                                failedJob.replay(ServiceProjects.this, true);
                                break;
                            }
                        }
                    }
                }
        );

    }

    /**
     * Replays every failed job without bringing data sources online. The loop runs over a copy
     * because entries are removed from mFailedJobs during the loop.
     */
    public void retryAll() {
        synchronized (mFailedJobs) {
            ArrayList<FailedJob> failedJobsCopy = new ArrayList<>(mFailedJobs);
            for (FailedJob failedJob : failedJobsCopy) {
                mFailedJobs.remove(failedJob);
                failedJob.replay(ServiceProjects.this, false);
            }
        }
    }

    /**
     * True when any failed entry matches the id, whether by job id or by project id.
     */
    public boolean isRetryable(String localOrRemoteId) {
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, localOrRemoteId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * determines if this project still has a plan to do something
     */
    public boolean isSafeToModify(String localOrRemote) {
        // Checks every stage in order: waiting, queued, running and failed. A project that appears
        // in any of them is reported as not safe to modify.
        for (ProjectJob projectJob : mProjectJobsToWait) {
            if (applies(projectJob, localOrRemote)) {
                return false;
            }
        }
        for (ProjectJob projectJob : mProjectJobs) {
            if (applies(projectJob, localOrRemote)) {
                return false;
            }
        }

        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null && applies(currentJob, localOrRemote)) {
            return false;
        }

        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, localOrRemote)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Cancels at most one match in each stage. The running job is only flagged, and it stops only
     * if its process call then throws. A queued or failed job is removed and its stored file
     * deleted at once. Each loop breaks right after its remove.
     */
    public void cancel(String localOrRemote) {
        ProjectJob currentJob = mCurrentJob;
        if (currentJob != null && applies(currentJob, localOrRemote)) {
            DS.delete(mQueueStorage, Path.create(DIR_JOBS, currentJob.getJobId())).logErr();
            currentJob.setCanceled(true);
        }
        for (ProjectJob projectJob : mProjectJobsToWait) {
            if (applies(projectJob, localOrRemote)) {
                mProjectJobsToWait.remove(projectJob);

                DS.delete(mQueueStorage, Path.create(DIR_JOBS, projectJob.getJobId())).logErr();
                projectJob.notifyCancel();
                break;
            }
        }
        for (ProjectJob projectJob : mProjectJobs) {
            if (applies(projectJob, localOrRemote)) {
                mProjectJobs.remove(projectJob);

                DS.delete(mQueueStorage, Path.create(DIR_JOBS, projectJob.getJobId())).logErr();
                projectJob.notifyCancel();
                break;
            }
        }
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, localOrRemote)) {
                    DS.delete(mQueueStorage, Path.create(DIR_JOBS, failedJob.getJobId())).logErr();
                    mFailedJobs.remove(failedJob);
                    // FailedJob keeps only the serialized job, so a job object is rebuilt from the
                    // JSON just to send the cancel notification. If parsing fails, no notification
                    // is sent.
                    Optional<? extends ProjectJob> failedProjectJob = ProjectJob.parse(this, failedJob.getSerializedJob());
                    ProjectJob projectJob = failedProjectJob.asNullable();
                    if (projectJob != null) {
                        projectJob.notifyCancel();
                    }

                    break;
                }
            }
        }
    }


    /**
     * If the given id is in an error state from an previous run this returns the exception which caused the failure.
     */
    public Optional<Throwable> getLastFailure(String localOrRemote) {
        // Returns the failure of the first matching entry in list order. Because notifyFail keeps
        // one entry per project, this is the latest failure for that project.
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, localOrRemote)) {
                    return Optional.some(failedJob.getFailure());
                }
            }
        }
        return Optional.none();
    }

    /**
     * Marks the matching failed jobs to force the lock.
     */
    public void forceLock(String localOrRemote) {
        // Changes only the JSON held in memory, so the flag takes effect at the next replay. The
        // stored file under jobs is not rewritten here.
        synchronized (mFailedJobs) {
            for (FailedJob failedJob : mFailedJobs) {
                if (applies(failedJob, localOrRemote)) {
                    failedJob.setForceLock(true);
                }
            }
        }
    }

    /**
     * An id matches either the job id or the project id, so callers may pass either one.
     */
    private boolean applies(FailedJob failedJob, String localOrRemote) {
        return (failedJob.getJobId().equals(localOrRemote) || failedJob.getLocalOrRemoteId().equals(localOrRemote));
    }

    private boolean applies(ProjectJob projectJob, String localOrRemote) {
        return (projectJob.getJobId().equals(localOrRemote) || projectJob.getProjectId().equals(localOrRemote));
    }


    /**
     * Scans the project for the data sources it needs in the background, then brings them online
     * and runs thenOk or thenFailed on the main thread. All scanned ids are also added to
     * alreadyLoadedSources when that collection is given.
     */
    public void bringDataSourcesOnline(final Runnable thenOk,
                                       final Runnable thenFailed,
                                       final String localOrRemoteId,
                                       Context dsActivity,
                                       final Collection<String> alreadyLoadedSources,
                                       final String... additionalSources) {
        Task<Set<String>> task = Task.create(Exec.inBackground(), () -> Common.scanProjectForOnlineSources(ServiceProjects.this.getWorkspace(), localOrRemoteId)
                .ifErr(AsyncErr::failed));
        // The progress dialog is shown only for an Activity that is not finishing. Any other
        // context gets no dialog, but the task still runs.
        if (dsActivity != null && dsActivity instanceof Activity && !((Activity) dsActivity).isFinishing()) {
            Dlg.showTask(dsActivity, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
        }

        task.whenDone(Exec.inBackground(), result -> {
            if (result.hasErr()) {
                return Result.err(result.getErr());
            }
            // Receives every scanned source.
            if (alreadyLoadedSources != null) {
                for (String source : result.get()) {
                    alreadyLoadedSources.add(source);
                }
            }
            ArrayList<String> all = new ArrayList<>(result.get());
            // cwcloud is always brought online first
            all.remove("cwcloud");
            // cwcloud is added even if the scan did not return it. For example, a scan of {a,
            // cwcloud} with additional source b gives [cwcloud, a, b].
            all.add(0, "cwcloud");
            // Sources named in additionalSources are added to the list that is brought online.
            for (String additional : additionalSources) {
                if (!all.contains(additional)) {
                    all.add(additional);
                }
            }
            return Common.bringSourcesOnline(dsActivity, all).ifErr(AsyncErr::failed);
        }).whenDone(Exec.inMain(), result -> {
            if (result.isOk()) {
                thenOk.run();
            } else {
                thenFailed.run();
            }
            return Result.none();
        });
    }

    /**
     * Finds the data source with id SourceCWCloud, casts it to DataSourceCeweMyPhotos and returns
     * its session. A missing source or a session error becomes a ProcessingException, which
     * callers turn into their own error types.
     */
    public ISession getCMP() throws ProcessingException {

        Optional<ISourceManager.ISource> source = SM.get().getSourceBySourceId("SourceCWCloud");
        if (!source.isPresent()) {
            throw new ProcessingException("CMP datasource is missing");
        }

        Result<ISession, DSErr> sessionResult = ((DataSourceCeweMyPhotos) source.get().getDataSource()).getSession();
        if (sessionResult.hasErr()) {
            throw new ProcessingException("CMP session is not available", sessionResult.getErr().asException());
        }

        return sessionResult.get();
    }


    DataSourcePool getPool() {
        return getWorkspace().getGlobalPool();
    }

    @Override
    public void destroy() {
        // The flag is set first so that each thread stops once the terminate job wakes it from
        // take.
        mShutdown = true;

        //wake up both queues with a terminate job
        ProjectJob terminate = new ProjectJob(this, "") {
            @Override
            public void process() throws ProcessingException {
                throw new InterruptProcessingException();
            }

            @Override
            public QueueJobKind getKind() {
                return QueueJobKind.TERMINATE;
            }

            @Override
            JSONObject toJson() {
                //not persisted
                return null;
            }
        };
        mProjectJobs.offer(terminate);
        mProjectJobsToWait.offer(terminate);

    }

    public XTCIService getXtciService() {
        return mXtciService;
    }

    /**
     * Keeps a failed job's exception, ids and serialized JSON. The JSON is kept so the job can be
     * rebuilt for a retry or a cancel notification without holding on to the original job object.
     */
    private static class FailedJob {
        private final Throwable failure;
        private final String localOrRemoteId;
        private final String jobId;
        private final JSONObject serializedJob;

        FailedJob(Throwable failure, String localOrRemoteId, String jobId, JSONObject serializedJob) {
            this.failure = failure;
            this.localOrRemoteId = localOrRemoteId;
            this.jobId = jobId;
            this.serializedJob = serializedJob;
        }

        Throwable getFailure() {
            return failure;
        }

        String getJobId() {
            return jobId;
        }

        String getLocalOrRemoteId() {
            return localOrRemoteId;
        }

        JSONObject getSerializedJob() {
            return serializedJob;
        }

        /**
         * Rebuilds the job from its JSON and queues it without persisting, since its file was
         * never deleted after the failure. If the JSON cannot be parsed, nothing is queued and the
         * entry is simply dropped by the caller.
         */
        void replay(ServiceProjects serviceProjects, boolean bringOnline) {
            Optional<? extends ProjectJob> projectJob = ProjectJob.parse(serviceProjects, getSerializedJob());
            if (projectJob.isPresent()) {
                if (bringOnline && projectJob.asNullable() instanceof ProjectJobPush) {
                    ((ProjectJobPush) projectJob.asNullable()).bringRequiredSourcesOnline();
                }
                serviceProjects.addJob(projectJob.get(), false);
            }
        }

        void setForceLock(boolean forceLock) {
            serializedJob.put("forceLock", forceLock);
        }
    }

    /**
     * Marker subclass that the processing loop catches before Throwable, so the whole queue stops
     * instead of the job being recorded as failed.
     */
    private static class InterruptProcessingException extends ProcessingException {


    }
}
