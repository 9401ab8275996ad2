package std.concurrent;

import java.util.ArrayList;

/**
 * Lock/unlock object that allow holders to pass their lock to another
 * thread. 
 */
public class TransferableLock  {
    
    /**
     * Hold count of one thread. Several threads can hold the lock at once only through takeFrom.
     */
    private static class Holder {
        int count = 0;
        Thread thread;
        Holder(Thread t) {
            thread = t;
        }
    }

    private final ArrayList<Holder> mHolders = new ArrayList<>(2);
    /**
     * Sum of the counts of all holders; a holder stays in the list only while its count is above
     * zero.
     */
    private int mLockCount = 0;
    
    private Holder getHolder(Thread t) {
        for (Holder h : mHolders) {
            if (h.thread.equals(t)) {
                return h;
            }
        }
        return null;
    }

    /**
     * A thread that already holds the lock re-enters at once. Any other thread gets it only when
     * no thread holds it.
     */
    protected synchronized boolean lock(boolean tryOnly, boolean interruptible) throws InterruptedException {
        final Thread currentThread = Thread.currentThread();
        boolean interrupted = false;
        for (;;) {
            Holder h = getHolder(currentThread);
            if (h != null) {
                ++mLockCount;
                ++h.count;
                return true;
            }
            if (mLockCount == 0) {
                // nobody has required the lock so far
                h = new Holder(currentThread);
                mHolders.add(h);
                ++h.count;
                ++mLockCount;
                if (interrupted) {
                    currentThread.interrupt();
                }
                return true;
            }
            if (tryOnly) {
                return false;
            }
            try {
                // wait releases the monitor, so unlock can run; the loop checks the state again
                // after every wakeup.
                wait();
            }
            catch (InterruptedException e) {
                // In non-interruptible mode the interrupt is remembered and the thread goes back to
                // waiting; the interrupt flag is set again once the lock is acquired.
                if (interruptible) {
                    throw e;
                }
                interrupted = true;
            }
        }
    }

    /**
     * Blocks the current thread until it is allowed to continue. 
     */
    public synchronized void lock() {
        try {
            lock(false, false);
        }
        catch (InterruptedException e) {
            // cannot be thrown here
        }
    }
    
    /**
     * Acquires the lock unless another thread calls {@link Thread#interrupt()} on the current
     * thread.
     * 
     * @throws InterruptedException The thread has been interrupted by 
     * {@link Thread#interrupt()} before the lock could be acquired
     */
    public synchronized void lockInterruptibly() throws InterruptedException {
        lock(false, true);
    }
    
    /**
     * Try to aquire the lock.
     * 
     * @return {@code true} iff the lock could be acquired
     */
    public synchronized boolean tryLock() {
        try {
            return lock(true, false);
        }
        catch (InterruptedException e) {
            // cannot be thrown here
            // just for compatibility
            return false;
        }
    }

    /**
     * Transfers the lock from the other thread to the calling thread so that it can be owned both
     * by the calling and the other thread at the same time.
     * 
     * <p> Note: The other thread won't be notified while the current thread takes ownership.
     * 
     * @param other other thread to take the lock from
     */
    public synchronized void takeFrom(Thread other) {
        // The other thread keeps its own holds; the lock becomes free only after both threads have
        // released every hold. Each call adds one hold that must be matched by one unlock.
        final Holder otherHolder = getHolder(other);
        if (otherHolder == null || otherHolder.count == 0) {
            throw new IllegalStateException("holder has not accquired this lock!");
        }
        final Thread currentThread = Thread.currentThread();
        Holder currentHolder = getHolder(currentThread);
        if (currentHolder == null) {
            currentHolder = new Holder(currentThread);
            mHolders.add(currentHolder);
        }
        ++currentHolder.count;
        ++mLockCount;
    }

    /**
     * Release one lock owned by the current thread. 
     * 
     * <p> The other threads are receiving a notification when the current thread is no longer
     * holding the object's lock.
     * 
     * @throws IllegalStateException This thread does currently not hold a lock on the object. 
     */
    public synchronized void unlock() {
        final Holder currentHolder = getHolder(Thread.currentThread());
        if (currentHolder == null) {
            throw new IllegalStateException("lock not being held by current thread!");
        }
        if (currentHolder.count == 0) {
            throw new IllegalStateException("calling thread has not called lock() or takeFrom(...)");
        }
        --mLockCount;
        if (--currentHolder.count == 0) {
            mHolders.remove(currentHolder);
        }
        // Waiters can only enter when no thread holds the lock, so they are woken only when the
        // total count reaches zero.
        if (mLockCount == 0) {
            // if no thread is holding the lock anymore then all threads can try to acquire it again.
            notifyAll();
        }
    }

}
