package de.brilaro.cewe.applib.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.brilaro.core.concurrent.Forked;

/**
 * The background work of one view: each {@link #switchThread} interrupts the work started before
 * and runs the new one on its own thread, and results handed to {@link #main} by superseded work
 * are dropped, so a view shows only the result of its latest work.
 */
public class ViewThreads {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The thread group that this view's work runs in. */
    public final ThreadGroup threadGroup;

    private final String mName;
    private SwitchedThread mCurrent;
    private int mGeneration;
    private boolean mInterruptOnDetach = true;

    private final class SwitchedThread extends Thread {
        final int mThreadGeneration;

        SwitchedThread(Runnable work, int generation) {
            super(threadGroup, work, mName + "-" + generation);
            mThreadGeneration = generation;
        }

        ViewThreads owner() {
            return ViewThreads.this;
        }
    }

    public ViewThreads(View view) {
        mName = "view-" + view.getClass().getSimpleName();
        threadGroup = new ThreadGroup(mName);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mInterruptOnDetach) {
                    threadGroup.interrupt();
                }
            }
        });
    }

    /**
     * Whether the view's work is interrupted when the view leaves the window (the default); a
     * recycled list item that is detached and attached again keeps its work with false.
     */
    public void setInterruptOnDetach(boolean interruptOnDetach) {
        mInterruptOnDetach = interruptOnDetach;
    }

    /**
     * Interrupts the work started before and runs the given work on a new thread.
     *
     * @return the new thread
     */
    public synchronized Thread switchThread(Runnable work) {
        if (mCurrent != null) {
            mCurrent.interrupt();
        }
        mCurrent = new SwitchedThread(work, ++mGeneration);
        mCurrent.start();
        return mCurrent;
    }

    /**
     * Like {@link #switchThread}; the work ends quietly when it is interrupted.
     */
    public Thread switchThreadIgnoreInterrupt(Forked.Job work) {
        return switchThread(() -> {
            try {
                work.run();
            } catch (InterruptedException e) {
                // superseded by newer work
            }
        });
    }

    /**
     * Runs the action on the main thread: at once when called there, else posted. An action from
     * work that newer work has replaced is dropped.
     */
    public void main(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        final Thread caller = Thread.currentThread();
        sMainHandler.post(() -> {
            if (!isSuperseded(caller)) {
                action.run();
            }
        });
    }

    private synchronized boolean isSuperseded(Thread thread) {
        return thread instanceof SwitchedThread
                && ((SwitchedThread) thread).owner() == this
                && ((SwitchedThread) thread).mThreadGeneration != mGeneration;
    }
}
