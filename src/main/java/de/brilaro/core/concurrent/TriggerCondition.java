package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition with actions: {@link #then(Runnable)} runs the action through the runner as soon as
 * the condition is signalled (at once when it already is); actions given before
 * {@link #signal()} are kept in order and run when it comes. {@link #reset()} unsignals it, so later
 * actions wait for the next signal.
 */
public class TriggerCondition {

    /**
     * Runs an action, e.g. on the main thread or on a new thread.
     */
    public interface Runner {
        void run(Runnable action);
    }

    private final Runner mRunner;
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mSignaled;

    /**
     * Actions run on the thread that signals, or on the thread that calls then when already
     * signalled.
     */
    public TriggerCondition() {
        this(Runnable::run);
    }

    public TriggerCondition(Runner runner) {
        mRunner = runner;
    }

    public void then(Runnable action) {
        synchronized (this) {
            if (!mSignaled) {
                mPending.add(action);
                return;
            }
        }
        mRunner.run(action);
    }

    public void signal() {
        List<Runnable> run;
        synchronized (this) {
            mSignaled = true;
            notifyAll();
            run = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable r : run) {
            mRunner.run(r);
        }
    }

    public synchronized void reset() {
        mSignaled = false;
    }

    public synchronized boolean isSignaled() {
        return mSignaled;
    }

    public synchronized void await() throws InterruptedException {
        while (!mSignaled) {
            wait();
        }
    }

    public synchronized void awaitUninterruptibly() {
        boolean interrupted = false;
        while (!mSignaled) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
