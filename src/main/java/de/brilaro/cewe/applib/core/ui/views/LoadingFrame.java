/*
 * Swaps a frame's content between an indeterminate progress bar and a caller-supplied view, fading
 * the view in. The progress bar is built through main.runNow and mLoaded is signalled afterwards.
 * Both switch methods queue their work on mLoaded, because that work needs the progress bar. Every
 * switch takes a new number from mSequence, and queued work whose number is no longer current does
 * nothing, so only the latest request takes effect.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.core.concurrent.TriggerCondition;

import java.util.concurrent.atomic.AtomicInteger;

public class LoadingFrame extends ViewFixedAspectRatio
{
    protected ProgressBar mLoadingProgress;
    protected boolean mLoadingProgressActive = false;
    /**
     * Signalled once mLoadingProgress exists; switch actions are handed to then so they depend on
     * that signal.
     */
    private TriggerCondition mLoaded = new TriggerCondition(main::runNow) ;
    /**
     * Default fade raises alpha from 0 to 1; its target is set to each new view just before it
     * starts.
     */
    private Animator mFadeInAnimation = ObjectAnimator.ofFloat(null,"alpha",0.0f, 1.0f);
    /**
     * Counter of switch requests; the queued action compares its own number with the current one.
     */
    private AtomicInteger mSequence = new AtomicInteger();

    public LoadingFrame(final Context context) {
        this(context, null);
    }

    public LoadingFrame(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFrame(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Called before the progress bar exists; its queued action relies on mLoaded, which is
        // signalled at the end of the block below.
        switchToLoadingView();
        main.runNow(() -> {
            mLoadingProgress=new ProgressBar(getContext());
            mLoadingProgress.setIndeterminate(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER;
            mLoadingProgress.setLayoutParams(params);
            mLoaded.signal();
        });
    }

    /**
     * Passing null turns the fade off, since both uses check for null.
     */
    public void setFadeInAnimation(final Animator animator)
    {
        mFadeInAnimation = animator;

    }

    private void switchToLoadingViewW(final int seq)
    {
        // Example: a loading request takes 3, then switchToView takes 4, so this queued action
        // sees 4 and leaves the content alone.
        if(seq == mSequence.get())
        {
            removeAllViews();
            mLoadingProgress.setVisibility(View.VISIBLE);
            addView(mLoadingProgress);
        }
    }

    public synchronized void switchToLoadingView() {
        // Repeated loading requests return here without taking a new number, so an earlier queued
        // loading action stays current.
        if(mLoadingProgressActive)
            return;
        final int seq = mSequence.incrementAndGet();
        mLoadingProgressActive = true;
        mLoaded.then(() ->
        {
            switchToLoadingViewW(seq);
        });

    }

    public synchronized void switchToView(final View view, final FrameLayout.LayoutParams layout) {
        mLoadingProgressActive = false;
        final int seq = mSequence.incrementAndGet();
        mLoaded.then(() ->
        {
            // A newer switch has taken a higher number, so this view is dropped.
            if(seq != mSequence.get()) return;
            if(mFadeInAnimation != null)
            {
                // Stops a fade still running on a previous view before its target is replaced.
                mFadeInAnimation.cancel();
            }
            removeAllViews();
            mLoadingProgress.setVisibility(View.GONE);
            if (layout != null) {
                view.setLayoutParams(layout);
            }
            addView(view);
            if(mFadeInAnimation != null)
            {
                mFadeInAnimation.setTarget(view);
                mFadeInAnimation.start();
            }
        });
    }
}
