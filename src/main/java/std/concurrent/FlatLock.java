package std.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lock that is not reentrant and has no owner: while it is held, every tryLock fails, also on
 * the thread that holds it, and any thread may unlock it. It guards against a second run of a
 * job, e.g. a callback triggering itself or a button pressed twice.
 */
public class FlatLock {
    private final AtomicBoolean mLocked = new AtomicBoolean();

    /**
     * @return true if the lock was free and is now held
     */
    public boolean tryLock() {
        return mLocked.compareAndSet(false, true);
    }

    /**
     * Releases the lock.
     */
    public void unlock() {
        mLocked.set(false);
    }

    public boolean isLocked() {
        return mLocked.get();
    }

    /**
     * Runs the block while holding the lock, if the lock is free.
     *
     * @return true if the block was run
     */
    public boolean tryLocked(Runnable block) {
        if (!tryLock()) {
            return false;
        }
        try {
            block.run();
        } finally {
            unlock();
        }
        return true;
    }
}
