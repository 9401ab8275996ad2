package de.brilaro.core.concurrent;

/**
 * Thread helpers. switchThread replaces a worker thread by a new one: the old thread is
 * interrupted, and the new thread waits until the old one has ended before it runs its work, so
 * at most one of them does the work at a time. The caller does not block.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * The root of the thread group tree, so that groups made under it are not tied to the group of
     * whichever thread created them.
     */
    public static ThreadGroup getUppermostThreadGroup() {
        ThreadGroup g = Thread.currentThread().getThreadGroup();
        while (g.getParent() != null) {
            g = g.getParent();
        }
        return g;
    }

    public static Thread switchThread(Thread old, Runnable r) {
        return switchThread(null, old, r);
    }

    public static Thread switchThread(ThreadGroup group, final Thread old, final Runnable r) {
        if (old != null) {
            old.interrupt();
        }
        return Forked.forkInto(group, () -> {
            try {
                Interrupt.killThread(old);
            } catch (InterruptedException e) {
                // replaced again before the old thread ended
                return;
            }
            r.run();
        });
    }

    public static Thread switchThreadIgnoreInterrupt(Thread old, Forked.Job job) {
        return switchThreadIgnoreInterrupt(null, old, job);
    }

    public static Thread switchThreadIgnoreInterrupt(ThreadGroup group, Thread old, final Forked.Job job) {
        return switchThread(group, old, () -> {
            try {
                job.run();
            } catch (InterruptedException e) {
                // an interrupt ends the job
            }
        });
    }
}
