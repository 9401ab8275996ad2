package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import de.brilaro.core.log.Log;

/**
 * Runs work on new threads. The fork methods start a thread and return it, so that the caller can
 * interrupt or join it; the forkRun methods only hand the work off. The *IgnoreInterrupt variants
 * take a {@link Job}, which may throw InterruptedException: an interrupt ends the job silently.
 * Any other failure of the work is logged and ends only its thread.
 */
public final class Forked {

    private Forked() {
    }

    /**
     * Work that may be interrupted.
     */
    public interface Job {
        void run() throws InterruptedException;
    }

    private static Runnable ignoringInterrupt(final Job job) {
        return () -> {
            try {
                job.run();
            } catch (InterruptedException e) {
                // an interrupt ends the job
            }
        };
    }

    private static Runnable logging(final Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable t) {
                if (!Interrupt.traceContainsInterrupt(t)) {
                    Log.e(Forked.class, t);
                    throw t;
                }
            }
        };
    }

    /**
     * Starts a new thread in the given group (the uppermost group for null) and returns it.
     */
    public static Thread forkInto(ThreadGroup group, Runnable r) {
        if (group == null) {
            group = ThreadUtils.getUppermostThreadGroup();
        }
        Thread t = new Thread(group, logging(r), "forked-" + r.getClass().getName());
        t.setDaemon(true);
        t.start();
        return t;
    }

    public static Thread fork(Runnable r) {
        return forkInto(null, r);
    }

    public static Thread forkIgnoreInterruptInto(ThreadGroup group, Job job) {
        return forkInto(group, ignoringInterrupt(job));
    }

    public static Thread forkIgnoreInterrupt(Job job) {
        return forkInto(null, ignoringInterrupt(job));
    }

    /**
     * Runs r on another thread; the caller does not get the thread.
     */
    public static void forkRun(Runnable r) {
        fork(r);
    }

    public static void forkRunIgnoreInterrupt(Job job) {
        forkIgnoreInterrupt(job);
    }

    /**
     * Runs all jobs on at most maxThreads threads and returns when all have ended. When the caller
     * is interrupted, the running jobs are interrupted, the rest is dropped and InterruptedException
     * is thrown. A job that fails with another exception makes this call throw it (wrapped in a
     * RuntimeException when it is checked) after all jobs have ended.
     */
    public static void forked(Collection<? extends Job> jobs, int maxThreads) throws InterruptedException {
        final Iterator<? extends Job> it = new ArrayList<Job>(jobs).iterator();
        final List<Throwable> failures = new ArrayList<>();
        int n = Math.max(1, Math.min(maxThreads, jobs.size()));
        List<Thread> threads = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            threads.add(fork(() -> {
                for (;;) {
                    Job job;
                    synchronized (it) {
                        if (!it.hasNext()) {
                            return;
                        }
                        job = it.next();
                    }
                    try {
                        job.run();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable t) {
                        synchronized (failures) {
                            failures.add(t);
                        }
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                }
            }));
        }
        try {
            for (Thread t : threads) {
                t.join();
            }
        } catch (InterruptedException e) {
            for (Thread t : threads) {
                t.interrupt();
            }
            throw e;
        }
        synchronized (failures) {
            if (!failures.isEmpty()) {
                Throwable f = failures.get(0);
                if (f instanceof RuntimeException) {
                    throw (RuntimeException) f;
                }
                if (f instanceof Error) {
                    throw (Error) f;
                }
                throw new RuntimeException(f);
            }
        }
    }
}
