package de.brilaro.cewe.applib.core.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A lock against double clicks: while it is held, further actions are dropped. It is not bound to
 * a thread, so any thread may release it, also after a delay.
 */
public class DebounceLock {

    private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "debounce-lock");
        t.setDaemon(true);
        return t;
    });

    private boolean mLocked;

    /**
     * Takes the lock if it is free.
     *
     * @return whether the lock was taken
     */
    public synchronized boolean tryLock() {
        if (mLocked) {
            return false;
        }
        mLocked = true;
        return true;
    }

    /**
     * Waits until the lock is free and takes it.
     */
    public synchronized void lock() throws InterruptedException {
        while (mLocked) {
            wait();
        }
        mLocked = true;
    }

    public synchronized void unlock() {
        mLocked = false;
        notifyAll();
    }

    /**
     * Releases the lock after the given milliseconds.
     */
    public void unlockDelayed(long delayMillis) {
        sTimer.schedule(this::unlock, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the action on the calling thread if the lock is free, and keeps the lock for the given
     * milliseconds after the action ends, so that calls in that time are dropped.
     *
     * @return whether the action ran
     */
    public boolean tryDebounced(long delayMillis, Runnable action) {
        if (!tryLock()) {
            return false;
        }
        try {
            action.run();
        } finally {
            unlockDelayed(delayMillis);
        }
        return true;
    }

    /**
     * Runs the action on the calling thread if the lock is free; calls while it runs are dropped.
     *
     * @return whether the action ran
     */
    public boolean tryLocked(Runnable action) {
        if (!tryLock()) {
            return false;
        }
        try {
            action.run();
        } finally {
            unlock();
        }
        return true;
    }
}
