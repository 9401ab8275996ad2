package de.brilaro.core.concurrent.executors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import de.brilaro.core.log.Log;

/**
 * An executor that forks a new thread in its group for each task while fewer than maxThreads run,
 * and queues the rest; a thread ends when the queue is empty. As threads end, this object's
 * monitor is notified, so a caller can wait (synchronized on it) until {@link #getNumThreads()} is
 * 0.
 */
public class ForkedExecutorService extends AbstractExecutorService {
    private final int mMaxThreads;
    private final ThreadGroup mGroup;
    private final ArrayDeque<Runnable> mQueue = new ArrayDeque<>();
    private final Set<Thread> mThreads = new HashSet<>();
    private boolean mShutdown;

    public ForkedExecutorService(int maxThreads, ThreadGroup group) {
        mMaxThreads = Math.max(1, maxThreads);
        mGroup = group;
    }

    public synchronized int getNumThreads() {
        return mThreads.size();
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (mShutdown) {
            throw new RejectedExecutionException("executor is shut down");
        }
        mQueue.add(command);
        if (mThreads.size() < mMaxThreads) {
            Thread t = new Thread(mGroup, this::work, mGroup.getName() + "-" + mThreads.size());
            t.setDaemon(true);
            mThreads.add(t);
            t.start();
        }
    }

    private void work() {
        try {
            for (;;) {
                Runnable r;
                synchronized (this) {
                    r = mQueue.poll();
                    if (r == null) {
                        mThreads.remove(Thread.currentThread());
                        return;
                    }
                }
                try {
                    r.run();
                } catch (Throwable t) {
                    Log.e(ForkedExecutorService.class, t);
                }
                if (Thread.interrupted() && isShutdown()) {
                    return;
                }
            }
        } finally {
            synchronized (this) {
                mThreads.remove(Thread.currentThread());
                notifyAll();
            }
        }
    }

    @Override
    public synchronized void shutdown() {
        mShutdown = true;
        notifyAll();
    }

    /**
     * Drops the queued tasks, interrupts the running ones and returns the dropped ones.
     */
    @Override
    public synchronized List<Runnable> shutdownNow() {
        mShutdown = true;
        List<Runnable> dropped = new ArrayList<>(mQueue);
        mQueue.clear();
        for (Thread t : mThreads) {
            t.interrupt();
        }
        notifyAll();
        return dropped;
    }

    @Override
    public synchronized boolean isShutdown() {
        return mShutdown;
    }

    @Override
    public synchronized boolean isTerminated() {
        return mShutdown && mThreads.isEmpty();
    }

    @Override
    public synchronized boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!isTerminated()) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
