/*
 * Frame that builds its single child by calling a supplied Callable inside
 * UIController.asyncViewInit, attaches the result through main.run, and signals mLoaded. A failure
 * still signals and leaves mContent null, so getContent callers wake up and receive null instead
 * of waiting forever.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;

import java.util.concurrent.Callable;

public class AsyncViewFrame extends FrameLayout {
    protected SimpleCondition mLoaded = new SimpleCondition();
    protected View mContent;

    public AsyncViewFrame(Context context, final Callable<View> pViewProducer) {
        super(context);

        UIController.asyncViewInit(new Runnable() {
            @Override
            public void run() {
                try {
                    mContent = pViewProducer.call();
                    // Copied into a final local for use in the posted Runnable.
                    final View v = mContent;
                    main.run(new Runnable() {
                        @Override
                        public void run() {
                            addView(v);
                        }
                    });
                    mLoaded.signal();
                } catch (Exception e) {
                    Log.e(AsyncViewFrame.class, "Error in init", e);
                    e.printStackTrace();
                    mContent = null;
                    mLoaded.signal();
                }
            }
        });
    }

    /**
     * Does not block, unlike getContent; it turns true once the producer has returned or thrown.
     */
    public boolean isLoaded() {
        return mLoaded.isSignaled();
    }

    public View getContent() throws InterruptedException {
        mLoaded.await();
        return mContent;
    }
}
