package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.List;

import std.Procedure;

/**
 * A value with actions: {@link #then(Procedure)} hands the value to the action through the runner
 * as soon as it is set (at once when it already is); actions given before {@link #set(Object)} are
 * kept in order. {@link #get()} waits for the value.
 */
public class TriggerValue<T> {
    private final TriggerCondition.Runner mRunner;
    private final List<Procedure<T>> mPending = new ArrayList<>();
    private T mValue;
    private boolean mSignaled;

    public TriggerValue() {
        this(Runnable::run);
    }

    public TriggerValue(TriggerCondition.Runner runner) {
        mRunner = runner;
    }

    public void then(final Procedure<T> action) {
        final T value;
        synchronized (this) {
            if (!mSignaled) {
                mPending.add(action);
                return;
            }
            value = mValue;
        }
        mRunner.run(() -> action.apply(value));
    }

    public void set(final T value) {
        List<Procedure<T>> run;
        synchronized (this) {
            mValue = value;
            mSignaled = true;
            notifyAll();
            run = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (final Procedure<T> p : run) {
            mRunner.run(() -> p.apply(value));
        }
    }

    public synchronized void reset() {
        mSignaled = false;
        mValue = null;
    }

    public synchronized boolean isSignaled() {
        return mSignaled;
    }

    /**
     * Waits until the value is set and returns it.
     */
    public synchronized T get() throws InterruptedException {
        while (!mSignaled) {
            wait();
        }
        return mValue;
    }
}
