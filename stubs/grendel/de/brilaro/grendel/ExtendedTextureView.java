/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): a
 * TextureView with its own render thread. The thread runs the posted jobs in order and then calls
 * the frame callback, about 60 times a second, until it is stopped.
 */
package de.brilaro.grendel;

import android.util.AttributeSet;
import android.view.TextureView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

public class ExtendedTextureView extends TextureView {

    private static final long FRAME_MILLIS = 16;

    private final LinkedBlockingQueue<Runnable> mJobs = new LinkedBlockingQueue<>();
    private volatile Runnable mCallback;
    private volatile Runnable mOnRenderThreadExit;
    private Thread mRenderThread;
    private volatile boolean mRunning;

    public ExtendedTextureView(android.content.Context context) {
        this(context, null, 0);
    }

    public ExtendedTextureView(android.content.Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedTextureView(android.content.Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Queues a job for the render thread. Jobs posted while the thread is stopped run once it is
     * started again.
     */
    public void postJob(Runnable job) {
        mJobs.add(job);
    }

    /**
     * Sets what the render thread runs once a frame, after the jobs.
     */
    public void setCallback(Runnable callback) {
        mCallback = callback;
    }

    /**
     * Sets what the render thread runs last, when it is stopped.
     */
    public void setOnRenderThreadExit(Runnable onExit) {
        mOnRenderThreadExit = onExit;
    }

    /**
     * Starts the render thread unless it runs already.
     */
    public synchronized void startRenderThread() {
        if (mRenderThread != null) {
            return;
        }
        mRunning = true;
        mRenderThread = new Thread(this::renderLoop, "grendel-render");
        mRenderThread.start();
    }

    /**
     * Stops the render thread and waits until it has run its exit hook.
     */
    public void stopRenderThread() {
        Thread thread;
        synchronized (this) {
            thread = mRenderThread;
            mRenderThread = null;
            mRunning = false;
        }
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private void renderLoop() {
        try {
            while (mRunning) {
                Runnable job = mJobs.poll(FRAME_MILLIS, TimeUnit.MILLISECONDS);
                while (job != null) {
                    runSafely(job);
                    job = mRunning ? mJobs.poll() : null;
                }
                Runnable callback = mCallback;
                if (callback != null && mRunning) {
                    runSafely(callback);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            Runnable onExit = mOnRenderThreadExit;
            if (onExit != null) {
                runSafely(onExit);
            }
        }
    }

    private static void runSafely(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(ExtendedTextureView.class).error("render thread job failed", e);
        }
    }
}
