package de.brilaro.android.core.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A runnable whose work runs at most once, however often and from whichever threads it is run.
 */
public abstract class RunnableOnce implements Runnable {

    private final AtomicBoolean mRan = new AtomicBoolean(false);

    @Override
    public final void run() {
        if (mRan.compareAndSet(false, true)) {
            runOnce();
        }
    }

    /**
     * @return true once the work has started
     */
    public boolean hasRun() {
        return mRan.get();
    }

    /**
     * The work, run by the first call of {@link #run()}.
     */
    protected abstract void runOnce();
}
