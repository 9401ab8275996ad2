/*
 * Shows snackbars in a small window of their own, added through WindowManager and attached to a
 * given view's window, not inside that view's hierarchy. make creates the SnackbarFrameView
 * window, puts a SnackbarContentLayout into it and schedules dismissal on the main thread for
 * short and long durations. The frame moves through OFF_SCREEN, ANIMATING_IN, ON_SCREEN and
 * ANIMATING_OUT. Its first layout starts the slide-in of its child, dismiss acts only once that
 * slide-in has ended, and the end of the slide-out removes the window.
 */
package de.brilaro.cewe.applib.core.utils.snackbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.concurrent.main;

public class UtilSnackbar {
    public static class SnackbarFrameView extends FrameLayout {
        enum State {OFF_SCREEN, ANIMATING_IN, ON_SCREEN, ANIMATING_OUT};
        /**
         * Milliseconds for each slide animation.
         */
        private static final int ANIM_DURATION = 250;

        /**
         * Guards the animations: onLayout slides in only from OFF_SCREEN and dismiss slides out
         * only from ON_SCREEN, so a dismiss during ANIMATING_IN is dropped.
         */
        private State mState = State.OFF_SCREEN;

        private boolean mAttached = false;

        public SnackbarFrameView(Context context) {
            super(context);
            // Stays invisible until slideIn starts, so the content never shows in its final place
            // before it animates.
            setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // we like to pass the touch events, in case one is directed towards the content
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            mAttached = true;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mAttached = false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            // Layout can run many times; this check lets only the first pass start the slide-in.
            if(mState==State.OFF_SCREEN) {
                slideIn();
                // Set after start(), and the end listener later moves the state to ON_SCREEN; a
                // cancelled animation leaves it at ANIMATING_IN.
                mState = State.ANIMATING_IN;
            }
        }

        public void dismiss() {
            if(mState==State.ON_SCREEN) {
                slideOut();
                mState = State.ANIMATING_OUT;
            }
        }

        private void slideIn() {
            // Moves the child's top from the frame's measured height to 0, i.e. up from the
            // frame's bottom edge; for a 120 px frame, top goes from 120 to 0 over 250 ms.
            ObjectAnimator animator = ObjectAnimator.ofInt(getChildAt(0), "top", getMeasuredHeight(), 0);
            animator.setDuration(ANIM_DURATION);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mState = State.ON_SCREEN;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            setVisibility(View.VISIBLE);
        }

        private void slideOut() {
            // The reverse of slideIn: top goes from 0 to the measured height, pushing the content
            // below the frame's bottom edge.
            ObjectAnimator animator = ObjectAnimator.ofInt(getChildAt(0), "top", 0, getMeasuredHeight());
            animator.setDuration(ANIM_DURATION);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mState = State.OFF_SCREEN;
                    setVisibility(View.INVISIBLE);
                    // Removing the window ends this frame's life; it is not shown again.
                    destroySnackbarFrame(SnackbarFrameView.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            // Landscape content wraps its width and is centred, while portrait content fills the
            // width aligned left. This applies when a child is added without LayoutParams, as make
            // does.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                return params;
            } else {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                return params;
            }
        }
    }

    public static SnackbarFrameView createSnackbarFrame(Context ctx, IBinder windowToken) {
        SnackbarFrameView frameView = new SnackbarFrameView(ctx);


        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // An attached-dialog window needs the token of an existing app window, which is set below
        // from the anchor view.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // make sure there is enough space
        layoutParams.width = ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // NOT_FOCUSABLE keeps key input with the app window, and NOT_TOUCH_MODAL lets touches
        // outside the snackbar reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.memoryType = WindowManager.LayoutParams.MEMORY_TYPE_NORMAL;
        // The view passed to make must be attached: getWindowToken is null otherwise, and addView
        // then throws.
        layoutParams.token = windowToken;

        windowManager.addView(frameView, layoutParams);

        return frameView;
    }

    /**
     * Called at the end of the slide-out; it removes the window that createSnackbarFrame added.
     */
    public static void destroySnackbarFrame(SnackbarFrameView frameView) {
        ((WindowManager)frameView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(frameView);
    }

    /**
     * Returns the content so the caller can still set an action; the window is already added and
     * slides in on its first layout.
     */
    public static SnackbarContentLayout make(View view, String text, int duration) {
        SnackbarFrameView frameView = createSnackbarFrame(view.getContext(), view.getWindowToken());
        final SnackbarContentLayout contentLayout = new SnackbarContentLayout(frameView);
        frameView.addView(contentLayout);
        contentLayout.setText(text);

        // any other duration keeps the snackbar on screen
        if(duration==Snackbar.LENGTH_SHORT) {
            // Counts 1500 ms from creation, which includes the 250 ms slide-in; a dismiss that
            // arrives before the slide-in ends is ignored.
            main.runDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.dismiss();
                }
            }, 1500L);
        } else if(duration==Snackbar.LENGTH_LONG) {
            // 1500 + 1250 = 2750 ms after creation.
            main.runDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.dismiss();
                }
            }, 1500L+1250L);
        }

        return contentLayout;
    }

    public static SnackbarContentLayout make(View view, int text, int duration) {
        // text is a string resource id resolved through the view's context.
        return make(view, view.getContext().getResources().getString(text), duration);
    }
}
