package de.brilaro.android.core.ui.lifecycle;

import android.animation.ObjectAnimator;
import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A user interface state: one screen of the activity, shown by the {@link UIController} in its
 * frame. The state owns a view; its content is added with {@link #addView(View)} or
 * {@link #setContentView(View)}, and its measuring and layout can be overridden with
 * {@link #onMeasure(int, int)} and {@link #onLayout(boolean, int, int, int, int)}.
 * <p>
 * A state that can be restored (from the back stack or the activity's saved state) has a public
 * constructor (controller, Bundle) reading what {@link #onSaveInstanceState()} saved.
 *
 * @param <UICtrl>   the type of the controller
 * @param <Activity> the type of the activity
 */
public abstract class AbsUserInterfaceState<UICtrl extends UIController<?>, Activity extends AppCompatActivity> {

    /**
     * Makes the state to switch to.
     */
    public interface OnSwitchState<UICtrl extends UIController<?>, Activity extends AppCompatActivity> {
        AbsUserInterfaceState<?, ?> switchState() throws SwitchingException;
    }

    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_STORAGE = "storage";

    protected final UICtrl mController;
    /**
     * The controller's context, for the states that use it directly.
     */
    protected final Context mContext;
    private final String mName;
    private final StateView mView;
    private volatile boolean mDisappearing;

    /**
     * @param name the name of the state, for logs
     */
    protected AbsUserInterfaceState(UICtrl controller, String name) {
        mController = controller;
        mContext = controller.getContext();
        mName = name;
        mView = new StateView(controller.getContext());
    }

    public String getName() {
        return mName;
    }

    public UICtrl getController() {
        return mController;
    }

    @SuppressWarnings("unchecked")
    public Activity getActivity() {
        return (Activity) mController.getActivity();
    }

    public Context getContext() {
        return mController.getContext();
    }

    /**
     * The view of the state, which the controller shows.
     */
    public View getView() {
        return mView;
    }

    public StandardActionbarConfigurator<?> getActionbarConfigurator() {
        return mController.getActionbarConfigurator();
    }

    // ------------------------------------------------------------------ content

    public void addView(View view) {
        mView.addView(view);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        mView.addView(view, params);
    }

    public void removeView(View view) {
        mView.removeView(view);
    }

    /**
     * Replaces the content of the state with the view, filling the state.
     */
    public void setContentView(View view) {
        mView.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBackgroundColor(int color) {
        setBackgroundColor(color, false);
    }

    /**
     * @param animate true to fade from the current background colour to the new one
     */
    public void setBackgroundColor(int color, boolean animate) {
        final Drawable old = mView.getBackground();
        if (animate && old instanceof ColorDrawable) {
            final ObjectAnimator animator = ObjectAnimator.ofObject(mView, "backgroundColor", new ArgbEvaluator(), ((ColorDrawable) old).getColor(), color);
            animator.setDuration(300);
            animator.start();
        } else {
            mView.setBackgroundColor(color);
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mView.setPadding(left, top, right, bottom);
    }

    public int getPaddingLeft() {
        return mView.getPaddingLeft();
    }

    public int getPaddingTop() {
        return mView.getPaddingTop();
    }

    public int getPaddingRight() {
        return mView.getPaddingRight();
    }

    public int getPaddingBottom() {
        return mView.getPaddingBottom();
    }

    public int getWidth() {
        return mView.getWidth();
    }

    public int getHeight() {
        return mView.getHeight();
    }

    public <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * Measures the state's view; the default measures it as a FrameLayout.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mView.measureAsFrame(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Lays out the state's view; the default lays it out as a FrameLayout.
     */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mView.layoutAsFrame(changed, left, top, right, bottom);
    }

    /**
     * Called when the size of the state's view changes.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Called when the configuration of the activity showing this state changes (e.g. the
     * orientation), as the state's view gets it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    // ------------------------------------------------------------------ switching

    public void setGoingForward(OnSwitchState<?, ?> switchState) {
        mController.setGoingForward(switchState);
    }

    public void setGoingBackward(OnSwitchState<?, ?> switchState) {
        mController.setGoingBackward(switchState);
    }

    /**
     * Goes back to the state before this one.
     */
    protected void goBackToPriorUIState() {
        mController.goBackward();
    }

    /**
     * Handles the back key; the default goes back to the state before.
     *
     * @return true when the key is handled
     */
    public boolean dispatchBackButtonClick() {
        goBackToPriorUIState();
        return true;
    }

    /**
     * Called before the controller leaves this state. A state that has to finish something first
     * returns true and runs andThen when done; then the switch happens.
     *
     * @return true when the state runs andThen itself, false to switch at once
     */
    protected boolean releasePriorStateChange(Runnable andThen) {
        return false;
    }

    /**
     * Called when the controller has shown this state; states that start something once they are
     * seen override it.
     */
    protected void onAppear() {
    }

    /**
     * Called when the activity showing this state pauses; states that must keep or stop something
     * then override it.
     */
    public void activityOnPause() {
    }

    /**
     * Called when the activity showing this state resumes, e.g. back from another activity;
     * states that show what may have changed meanwhile override it.
     */
    public void activityOnResume() {
    }

    /**
     * Called when the controller has left this state; it is not shown again.
     */
    protected void release() {
    }

    void setDisappearing() {
        mDisappearing = true;
    }

    /**
     * @return true once the controller is leaving or has left this state
     */
    public boolean isDisappearingOrDisappeared() {
        return mDisappearing;
    }

    /**
     * @return the orientation the activity takes while the state is shown, an
     * ActivityInfo.SCREEN_ORIENTATION_ value; UNSPECIFIED keeps the current one
     */
    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * @return true while the device shows the app in landscape
     */
    public boolean isOrientationLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return false for a state that is not gone back to: going forward from it leaves it off the
     * back stack
     */
    protected boolean isKeptOnBackStack() {
        return true;
    }

    /**
     * @return what the state needs to be made again with its constructor (controller, Bundle)
     */
    public Bundle onSaveInstanceState() {
        return new Bundle();
    }

    // ------------------------------------------------------------------ transient properties

    /**
     * The property maps of a state's class; a type of its own, so callers holding the state as a
     * raw type still get the list from {@link #get()}.
     */
    public static final class TransientProperties extends CompletableFuture<List<Map<String, Object>>> {
    }

    /**
     * @return the property maps kept for this state's class during the run of the app; empty when
     * none are kept
     */
    @SuppressWarnings("unchecked")
    public TransientProperties loadPropertiesTransient() {
        final TransientProperties future = new TransientProperties();
        try {
            final Object data = mController.loadDataTransient(KEY_PROPERTIES, getClass()).get();
            future.complete(data == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) data));
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    /**
     * Keeps the property maps for this state's class during the run of the app.
     */
    public void savePropertiesTransient(List<Map<String, Object>> properties) {
        mController.saveDataTransient(KEY_PROPERTIES, getClass(), properties == null ? null : new ArrayList<>(properties));
    }

    /**
     * A map of values that this state's class keeps during the run of the app; every instance of
     * the class gets the same map, so a state made again finds what an earlier one put there.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getTransientStorage() {
        synchronized (AbsUserInterfaceState.class) {
            Object storage;
            try {
                storage = mController.loadDataTransient(KEY_STORAGE, getClass()).get();
            } catch (Exception e) {
                storage = null;
            }
            if (storage == null) {
                storage = new java.util.concurrent.ConcurrentHashMap<String, Object>();
                mController.saveDataTransient(KEY_STORAGE, getClass(), storage);
            }
            return (Map<String, Object>) storage;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mName + ")";
    }

    /**
     * The view of a state; measuring, layout and size changes go to the state.
     */
    private final class StateView extends FrameLayout {
        private boolean mMeasuredAsFrame;

        StateView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            mMeasuredAsFrame = false;
            AbsUserInterfaceState.this.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (!mMeasuredAsFrame) {
                // a state that only measured its children takes the room it was offered
                setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            AbsUserInterfaceState.this.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            AbsUserInterfaceState.this.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            AbsUserInterfaceState.this.onConfigurationChanged(newConfig);
        }

        void measureAsFrame(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mMeasuredAsFrame = true;
        }

        void layoutAsFrame(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
