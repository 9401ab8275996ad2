/*
 * Queues bitmap decode jobs and runs them on a pool of worker threads, with the newest request
 * taken first. add either reuses a pending job with the same id or creates one and submits one
 * worker for it. In both cases it puts the job at the head of the list and releases one semaphore
 * permit. Each worker waits for a permit, takes the head job and runs it once. A DecoderJob tries
 * decodeThumbnail first and otherwise awaits the look and feel's generation, then hands the result
 * to every task from createTask, including tasks created afterwards. The job list is guarded by
 * its own monitor, and each job's state by the monitor of its task list.
 */
package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;

import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import std.Err;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Interruptible;
import std.concurrent.TaskWithProgress;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

class AsyncBitmapPriorityQueue
{
    static class DecoderJob implements Interruptible
    {
        private final long mId;
        private final Id mDSId;
        private final DataSourcePool mPool;
        private final BitmapLookAndFeel<?> mLnF;
        private final BitmapLookAndFeel.BitmapLoader mLoader;
        /**
         * Set once, by an execute that finishes uncancelled; while it is null, createTask hands
         * out tasks that stay pending until execute fills them.
         */
        private BitmapLookAndFeel.AdvancedBitmapResult mResult = null;
        private TaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> mGenerateTask;
        /**
         * Read and written only while holding the mTasks monitor, which is what lets cancel and
         * execute agree on whether a result is kept.
         */
        private boolean mCancelled;
        private final List<TaskWithProgress.SettableTaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float>> mTasks;

        private DecoderJob(final long id, final DataSourcePool pool, final Id dsId, final BitmapLookAndFeel<?> lnF, final BitmapLookAndFeel.BitmapLoader loader)
        {
            mId = id;
            mPool = pool;
            mDSId = dsId;
            mLnF = lnF;
            mLoader = loader;
            mTasks = new ArrayList<>();

        }

        /**
         * A job may be shared by several requests, so each caller gets its own task; a task
         * created after the result exists completes immediately.
         */
        public TaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> createTask()
        {
            synchronized (mTasks)
            {
                TaskWithProgress.SettableTaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> task = TaskWithProgress.SettableTaskWithProgress.create();
                mTasks.add(task);
                if (mResult != null)
                {
                    task.set(Result.ok(mResult));
                }
                return task;
            }
        }

        /**
         * A failed generation is still delivered as Result.ok, carrying a failed
         * AdvancedBitmapResult, so waiting tasks always complete with a value. A job cancelled
         * before it is taken is not decoded; a bitmap decoded after its cancel is destroyed.
         */
        private void execute()
        {
            synchronized (mTasks)
            {
                if (mCancelled)
                {
                    return;
                }
            }
            BitmapLookAndFeel.AdvancedBitmapResult result = mLnF.decodeThumbnail(mPool, mDSId);
            if (result == null)
            {
                // Kept in a field so that cancel can interrupt this generation while await below
                // is blocking.
                mGenerateTask = mLnF.asyncExecute(mPool, mDSId, mLoader);
                Result<BitmapLookAndFeel.AdvancedBitmapResult, ? extends Err> generated = mGenerateTask.await();
                if (generated.isOk())
                {
                    result = generated.get();
                }
                else
                {
                    result = BitmapLookAndFeel.AdvancedBitmapResult.failed(new DecErr(DecErrType.Executor, generated.getErr()));
                }
            }

            // Cancel is checked again because cancel may run while decoding or generation is in
            // progress.
            synchronized (mTasks)
            {
                if (mCancelled)
                {
                    // no task takes it any more
                    if (result.getBitmap().isPresent())
                    {
                        result.getBitmap().get().destroy();
                    }
                    return;
                }
                mResult = result;
                for (TaskWithProgress.SettableTaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> task : mTasks)
                {
                    task.set(Result.ok(result));
                }
            }
        }

        /**
         * Interrupts the generation (if started) and every task handed out by createTask, and
         * marks the job so that execute skips or drops its result.
         */
        void cancel()
        {
            synchronized (mTasks)
            {
                mCancelled = true;
                if (mGenerateTask != null)
                {
                    mGenerateTask.interrupt();
                }
                for (TaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> task : mTasks)
                {
                    task.interrupt();
                }
            }
        }

        @Override
        public void interrupt()
        {
            cancel();
        }
    }

    public enum Priority
    {
        Lowest,
        Highest
    }

    private final ThreadGroup mThreads;
    private final LinkedList<DecoderJob> mJobs;
    private final Executor mExecutor;
    /**
     * Counts jobs added but not yet taken; a worker blocks here until add releases a permit.
     */
    private final Semaphore mSemaphore;

    AsyncBitmapPriorityQueue()
    {
        // Workers run in a dedicated group placed under the uppermost thread group, named after
        // this class.
        mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(),AsyncBitmapPriorityQueue.class.getName());
        mJobs = new LinkedList<>();
        // One core is left free where possible: 8 processors give 7 threads, and 1 or 2 processors
        // give 1.
        final int poolSize = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        mExecutor = Exec.from(new ForkedExecutorService(poolSize, mThreads));
        mSemaphore = new Semaphore(0);
    }

    void spawnDecoderJob()
    {
        // Each submitted worker takes one permit, runs at most one job and then ends.
        mExecutor.submit(() -> {
            try
            {
                mSemaphore.acquire(1);
                DecoderJob decoderJob;
                synchronized (mJobs)
                {
                    decoderJob = pull();
                }
                // pull returns null only if the list is empty when the permit is taken.
                if (decoderJob != null)
                    decoderJob.execute();
            }
            catch (InterruptedException e)
            {
                // interrupted while waiting for a job, nothing to do
            }
        });
    }

    /**
     * A reused job keeps its original pool, loader and look and feel; the arguments only matter
     * when a new job is built.
     */
    DecoderJob add(final long id, final DataSourcePool pool, final Id dsId, final BitmapLookAndFeel<?> lnF, final BitmapLookAndFeel.BitmapLoader loader)
    {

        synchronized (mJobs)
        {
            // reuse a pending job with the same id
            DecoderJob job = pull(id);
            if (job == null)
            {
                job = new DecoderJob(id, pool, dsId, lnF, loader);
                // A worker is submitted only for a new job, not when a pending job is reused.
                spawnDecoderJob();
            }
            mJobs.addLast(job);
            mSemaphore.release(1);
            // addLast followed by this call leaves the job at the head, so the latest request is
            // decoded next.
            prioritize(id, Priority.Highest);
            return job;

        }
    }

    /**
     * Removes and returns the first pending job with this id, or null; jobs already taken by a
     * worker are no longer in the list.
     */
    private DecoderJob pull(long id)
    {
        synchronized (mJobs)
        {
            final Iterator<DecoderJob> it = mJobs.iterator();
            while (it.hasNext())
            {
                final DecoderJob job = it.next();
                if (job.mId == id)
                {
                    it.remove();
                    return job;
                }
            }

            return null;
        }
    }

    private DecoderJob pull()
    {
        synchronized (mJobs)
        {
            if (mJobs.size() > 0)
            {
                return mJobs.removeFirst();
            }
            return null;
        }
    }

    /**
     * Moves a pending job to the head or tail; an id that is not pending, for example because a
     * worker already took it, is ignored.
     */
    void prioritize(long id, Priority priority)
    {
        synchronized (mJobs)
        {
            final DecoderJob job = pull(id);
            if (job == null)
            {
                return;
            }
            switch (priority)
            {
                case Lowest:
                    mJobs.addLast(job);
                    break;
                case Highest:
                    mJobs.addFirst(job);
                    break;
            }


        }
    }

    /**
     * Lists the data source ids of pending jobs in the order workers will take them, one per line.
     */
    @Override
    public String toString()
    {
        StringBuilder b=new StringBuilder();
        synchronized (mJobs)
        {
            for(DecoderJob j:mJobs)
            {
                b.append(j.mDSId.toDebug());
                b.append('\n');
            }
        }
        return b.toString();
    }
}
