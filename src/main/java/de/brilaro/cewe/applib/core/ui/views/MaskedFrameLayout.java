/*
 * Draws a frame's children clipped to a mask drawable and fades the frame in when it becomes
 * visible. The nested ViewComponent receives visibility changes from its superclass and controls
 * the fade. The frame forwards attach, detach, temporary-detach and draw calls to one instance of
 * it. The frame's instance overrides the component's dispatchDraw to choose the mask: either the
 * first child's background or a drawable set by attribute or setMask. The children's drawing is
 * passed in as a callback that UtilDrawable.drawClippedToMask receives together with the mask.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.core.utils.VisibilityChecker;

public class MaskedFrameLayout extends BaseFrame
{
    private ViewComponent mMaskComponent = new ViewComponent(this)
    {
        @Override
        public void dispatchDraw(final Canvas canvas, final Runnable dispatchDrawCall)
        {
            final MaskedFrameLayout host = (MaskedFrameLayout) getHost();
            final Drawable mask;
            // With content-background mode on and no children, the mask is null; it is passed on
            // as is.
            if (host.getUseContentBackgroundAsMask())
            {
                if (host.getChildCount() > 0)
                    mask = host.getChildAt(0).getBackground();
                else
                {
                    mask = null;
                }
            } else
            {
                mask = host.getMask();
            }

            UtilDrawable.drawClippedToMask(host.getWidth(), host.getHeight(), mask, canvas, dispatchDrawCall);

        }
    };
    /**
     * Defaults to true; the childBackgroundAsMask attribute can replace that value.
     */
    private boolean mUseContentBackgroundAsMask = true;
    private Drawable mMask = null;

    public MaskedFrameLayout(final Context context)
    {
        this(context, null);
    }

    public MaskedFrameLayout(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);

    }

    public MaskedFrameLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.MaskedFrameLayout, defStyle, 0);

        try {
            setUseChildBackgroundAsMask(a.getBoolean(R.styleable.MaskedFrameLayout_childBackgroundAsMask, true));
            // Applied after the boolean attribute, so a mask drawable in XML turns
            // content-background mode off whatever the boolean says.
            setMask(a.getDrawable(R.styleable.MaskedFrameLayout_mask));
        } finally {
            a.recycle();
        }
        // Starts fully transparent; the component's fade makes it opaque once visible.
        setAlpha(0.0f);
    }

    public void setUseChildBackgroundAsMask(final boolean useContentBackgroundAsMask)
    {
        mUseContentBackgroundAsMask = useContentBackgroundAsMask;
    }

    public void setMask(final Drawable mask)
    {
        mMask = mask;
        // Clearing the mask with null does not turn content-background mode back on.
        if(mask != null)
            mUseContentBackgroundAsMask = false;
    }

    public boolean getUseContentBackgroundAsMask()
    {
        return mUseContentBackgroundAsMask;
    }

    public Drawable getMask()
    {
        return mMask;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mMaskComponent.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mMaskComponent.onDetachedFromWindow();

    }

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {

            // The mask is stretched to the frame's current size before every draw.
            if(mMask != null)
                mMask.setBounds(0,0,getWidth(),getHeight());

        mMaskComponent.dispatchDraw(canvas, () -> {
            // The superclass draw is wrapped as a callback so the component decides whether and
            // how the children are drawn.
            MaskedFrameLayout.super.dispatchDraw(canvas);
        });
    }

    @Override
    public void onStartTemporaryDetach()
    {
        super.onStartTemporaryDetach();
        mMaskComponent.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach()
    {
        super.onFinishTemporaryDetach();
        mMaskComponent.onFinishTemporaryDetach();
    }

    public void forceUpdateVisibility(final boolean visible)
    {
        mMaskComponent.forceUpdateVisibility(visible);
    }

    public static class ViewComponent extends VisibilityChecker
    {
        ObjectAnimator anim;

        /**
         * Assignment happens inside main.run, so anim is set up by that runnable rather than
         * before the constructor returns.
         */
        private void setupAnim(final View host)
        {
            main.run(() ->
            {
                host.setAlpha(0.0f);
                anim = ObjectAnimator.ofFloat(host, "alpha", 0.0f, 1.0f);
                // Half-second fade with slow start and end.
                anim.setDuration(500L);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
            });
        }

        public ViewComponent(final int updateDelay, final View host) {
            super(updateDelay, host);
            setupAnim(host);
        }

        public ViewComponent(final View host) {
            super(host);
            setupAnim(host);
        }

        protected void inMain(Runnable r)
        {
            // Runs at once on the main looper's thread, otherwise hands off to main.run.
            if(Thread.currentThread() == Looper.getMainLooper().getThread())
                r.run();
            else
                main.run(r);

        }

        @Override
        protected void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            final View host = getHost();
            if (host == null)
            {
                return;
            }

            if(!visible)
            {
                inMain(() ->
                {
                    anim.cancel();
                    host.setAlpha(0.0f);
                    // Drops the hardware layer while hidden.
                    host.setLayerType(View.LAYER_TYPE_NONE,null);
                });

            }else
            {
                inMain(() ->
                {
                    anim.setTarget(host);
                    // A hardware layer is set before the fade starts.
                    host.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                    main.runDelayed(()->
                    {
                        // The 10 ms delay is rechecked against visibility, so a view hidden again
                        // in that window never starts fading.
                        if (!isVisible())
                            return;
                        host.invalidate();
                        anim.start();
                    },10L);
                });
            }
        }

        public void dispatchDraw(final Canvas canvas, final Runnable dispatchDrawCall)
        {
            // While not visible nothing is drawn, not even the children.
            if(!isVisible())
            {
                return;
            }
            final ViewGroup host = (ViewGroup) getHost();
            if (host == null)
            {
                return;
            }
            final Drawable mask;

                // This base version always uses the first child's background; the frame's own
                // instance overrides it to honour setMask.
                if (host.getChildCount() > 0)
                {
                    final View child = host.getChildAt(0);
                    if(child != null)
                        mask = child.getBackground();
                    else
                        mask = null;
                }
                else
                {
                    mask = null;
                }


            UtilDrawable.drawClippedToMask(host.getWidth(), host.getHeight(), mask, canvas, dispatchDrawCall);

        }
    }
}
