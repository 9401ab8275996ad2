/*
 * Creates threads for executors, each in the uppermost thread group, with a sequential name, a
 * fixed priority and a fixed daemon flag.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named "name-N" with the given priority (clamped to the valid range) and daemon
 * flag.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String mName;
    private final int mPriority;
    private final boolean mDaemon;
    private final AtomicInteger mCount = new AtomicInteger();

    public NamedThreadFactory(String name, int priority, boolean daemon) {
        mName = name;
        // Clamping keeps setPriority from throwing IllegalArgumentException: for example, 15
        // becomes 10 and 0 becomes 1.
        mPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        mDaemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet gives unique numbers starting at 1 even under concurrent calls, so the
        // threads are named name-1, name-2 and so on.
        Thread t = new Thread(ThreadUtils.getUppermostThreadGroup(), r, mName + "-" + mCount.incrementAndGet());
        t.setPriority(mPriority);
        t.setDaemon(mDaemon);
        return t;
    }
}
