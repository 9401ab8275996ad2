package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that is completed by {@link #set(Object)} or {@link #setException(Throwable)}; only the
 * first completion counts.
 */
public class SettableFuture<V> implements ListenableFuture<V> {
    private final Callbacks<V> mCallbacks = new Callbacks<>(this);
    private boolean mDone;
    private boolean mCancelled;
    private V mValue;
    private Throwable mFailure;

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public boolean set(V value) {
        synchronized (this) {
            if (mDone) {
                return false;
            }
            mValue = value;
            mDone = true;
            notifyAll();
        }
        mCallbacks.complete();
        return true;
    }

    public boolean setException(Throwable t) {
        synchronized (this) {
            if (mDone) {
                return false;
            }
            mFailure = t;
            mDone = true;
            notifyAll();
        }
        mCallbacks.complete();
        return true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (mDone) {
                return false;
            }
            mCancelled = true;
            mDone = true;
            notifyAll();
        }
        mCallbacks.complete();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return mDone;
    }

    private V result() throws ExecutionException {
        if (mCancelled) {
            throw new CancellationException();
        }
        if (mFailure != null) {
            throw new ExecutionException(mFailure);
        }
        return mValue;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (!mDone) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!mDone) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    @Override
    public void addCallback(FutureCallback<? super V> callback) {
        mCallbacks.add(callback);
    }
}
