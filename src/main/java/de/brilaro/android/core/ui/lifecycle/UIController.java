package de.brilaro.android.core.ui.lifecycle;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.util.AndroidRuntimeException;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import de.brilaro.android.core.app2.WDYApplication;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.core.concurrent.FutureManager;

import std.services.ServiceContainer;

/**
 * Shows the user interface states of an activity, one at a time, under the activity's tool bar.
 * <p>
 * Going forward, the current state is saved on the back stack (its class and
 * {@link AbsUserInterfaceState#onSaveInstanceState()}) and the new one is shown; going back, the
 * top of the back stack is made again with its constructor (controller, Bundle). The whole stack
 * can be saved and restored with the activity's instance state. Switches run on the main thread.
 *
 * @param <CustomActivity> the type of the activity
 */
public class UIController<CustomActivity extends AppCompatActivity> implements ServiceContainer.Host {

    /**
     * Decides about errors of the user interface, e.g. a state that fails to be made.
     */
    public interface ErrorHandler {
        /**
         * @return true when the error is handled; else it is treated as a crash
         */
        boolean onError(Throwable error);
    }

    private static final String KEY_BACK_STACK = "backStack";
    private static final String KEY_CURRENT = "current";

    protected final CustomActivity mContext;
    private final FutureManager mFutureManager;
    private final FrameLayout mRoot;
    private final UIToolBar mToolBar;
    private final UIViewGroup mViewGroup;
    private final Map<String, Object> mTransientData = new ConcurrentHashMap<>();
    private StandardActionbarConfigurator<?> mActionbarConfigurator;
    private AbsUserInterfaceState<?, ?> mCurrentUIS;
    private volatile boolean mGoingForward = true;
    private volatile ErrorHandler mErrorHandler;

    /**
     * Must be called on the main thread; the controller becomes the content of the activity.
     */
    @SuppressWarnings("deprecation")
    public UIController(CustomActivity activity, FutureManager futureManager) {
        mContext = activity;
        mFutureManager = futureManager;

        mRoot = new FrameLayout(activity);
        mViewGroup = new UIViewGroup(activity);
        mToolBar = new UIToolBar(activity);
        mRoot.addView(mViewGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRoot.addView(mToolBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            // the tool bar of the controller is the action bar, not one of the window
            activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (AndroidRuntimeException e) {
            // the window's content is set up already
        }
        // the views sit in a drawer layout: a screen's action bar may offer a side menu (a start drawer)
        final DrawerLayout drawer = new DrawerLayout(activity);
        drawer.addView(mRoot, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(drawer);
        final ActionBar windowActionBar = activity.getSupportActionBar();
        if (!(windowActionBar instanceof WindowDecorActionBar)) {
            // a controller made anew for the activity takes the action bar over from the one before
            activity.setSupportActionBar(mToolBar);
            activity.addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater inflater) {
                    // the menu of this controller's tool bar only, not of one made after it
                    if (menu == mToolBar.getMenu()) {
                        getActionbarConfigurator().onCreateOptionsMenu(menu, inflater);
                    }
                }

                @Override
                public boolean onMenuItemSelected(MenuItem item) {
                    return false;
                }
            });
        } else {
            // the window made its own action bar before: the tool bar stands in for it
            windowActionBar.hide();
        }

        final Integer background = getDefaultBackgroundColor();
        if (background != null) {
            mViewGroup.setBackgroundColor(background);
        }
        if (activity instanceof de.brilaro.android.core.app2.WDYActivity
                && ((de.brilaro.android.core.app2.WDYActivity) activity).getActivityEvents() != null) {
            // the shown state hears of the activity's pause and resume
            ((de.brilaro.android.core.app2.WDYActivity) activity).getActivityEvents().register(new de.brilaro.android.core.app2.service.ServiceActivityEvents.AbsActivityEventCallback<de.brilaro.android.core.app2.WDYActivity>() {
                @Override
                public void onActivityPause(de.brilaro.android.core.app2.WDYActivity a) {
                    final AbsUserInterfaceState<?, ?> current = mCurrentUIS;
                    if (current != null) {
                        current.activityOnPause();
                    }
                }

                @Override
                public void onActivityResume(de.brilaro.android.core.app2.WDYActivity a) {
                    final AbsUserInterfaceState<?, ?> current = mCurrentUIS;
                    if (current != null) {
                        current.activityOnResume();
                    }
                }
            });
        }
        if (shouldBeInFullScreen()) {
            mToolBar.setVisibility(View.GONE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentBelowToolbar(true);
    }

    @Override
    public ServiceContainer getServiceContainer() {
        if (mContext instanceof ServiceContainer.Host) {
            return ((ServiceContainer.Host) mContext).getServiceContainer();
        }
        return WDYApplication.getInstance(mContext).getServiceContainer();
    }

    public CustomActivity getActivity() {
        return mContext;
    }

    public CustomActivity getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public FutureManager getFutureManager() {
        return mFutureManager;
    }

    public UIViewGroup getViewGroup() {
        return mViewGroup;
    }

    public UIToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * The view holding the tool bar and the states.
     */
    public View getContentView() {
        return mRoot;
    }

    public int getWidth() {
        return mViewGroup.getWidth();
    }

    public int getHeight() {
        return mViewGroup.getHeight();
    }

    public boolean post(Runnable runnable) {
        return mViewGroup.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mViewGroup.postDelayed(runnable, delayMillis);
    }

    public boolean removeCallbacks(Runnable runnable) {
        return mViewGroup.removeCallbacks(runnable);
    }

    /**
     * While disabled, the states get no touches.
     */
    public void setEnabled(boolean enabled) {
        main.run(() -> mViewGroup.setEnabled(enabled));
    }

    /**
     * @return the orientation of the screen, a Configuration.ORIENTATION_ value
     */
    public int getCurrentOrientation() {
        return mContext.getResources().getConfiguration().orientation;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    /**
     * Gives the error to the error handler; an error it does not handle is a crash.
     */
    public void handleError(Throwable error) {
        final ErrorHandler handler = mErrorHandler;
        if (handler != null && handler.onError(error)) {
            return;
        }
        onCrash(Thread.currentThread(), error);
    }

    /**
     * Hands a crash to the app's handler of uncaught exceptions, which records it for the crash
     * report and ends the app.
     */
    public void onCrash(Thread currentThread, Throwable ex) {
        LoggerFactory.getLogger(UIController.class).error("crash in the user interface", ex);
        final Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(currentThread, ex);
        } else if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
        } else {
            throw new RuntimeException(ex);
        }
    }

    // ------------------------------------------------------------------ action bar

    @SuppressWarnings({"unchecked", "rawtypes"})
    public StandardActionbarConfigurator<?> getActionbarConfigurator() {
        if (mActionbarConfigurator == null) {
            mActionbarConfigurator = createActionbarConfigurator();
        }
        return mActionbarConfigurator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected StandardActionbarConfigurator<?> createActionbarConfigurator() {
        return new StandardActionbarConfigurator(this);
    }

    /**
     * Lets touches on the action bar's custom view end there instead of reaching the state below.
     */
    protected void prohibitClickThroughActionMode(StandardActionbarConfigurator<?> configurator) {
        configurator.mProhibitClickThrough = true;
    }

    /**
     * The background colour of the frame of the states, null to keep none.
     */
    protected Integer getDefaultBackgroundColor() {
        return null;
    }

    /**
     * True to hide the tool bar and the status bar.
     */
    protected boolean shouldBeInFullScreen() {
        return false;
    }

    /**
     * @param below true to lay the states out below the tool bar, false to let them reach under it
     */
    void setContentBelowToolbar(boolean below) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewGroup.getLayoutParams();
        final int top = below && mToolBar.getVisibility() == View.VISIBLE ? getActionbarConfigurator().getToolbarHeight() : 0;
        if (lp.topMargin != top) {
            lp.topMargin = top;
            mViewGroup.setLayoutParams(lp);
        }
    }

    // ------------------------------------------------------------------ states

    public AbsUserInterfaceState<?, ?> getCurrentUIS() {
        return mCurrentUIS;
    }

    public java.util.Stack<UIViewGroup.BackStackEntry> getBackStack() {
        return mViewGroup.getBackStack();
    }

    /**
     * @return true when the last switch went forward
     */
    public boolean isGoingForward() {
        return mGoingForward;
    }

    /**
     * Called after every switch, with the classes of the old state (null for the first) and the
     * new one.
     */
    public void onSetState(Class<? extends AbsUserInterfaceState> from, Class<? extends AbsUserInterfaceState> to) {
        LoggerFactory.getLogger(UIController.class).info("ui state {} -> {}", from == null ? null : from.getSimpleName(), to.getSimpleName());
    }

    public void setGoing(UIStates.UIDirection direction, AbsUserInterfaceState.OnSwitchState<?, ?> switchState) {
        switchTo(direction == UIStates.UIDirection.Forward, true, switchState);
    }

    /**
     * Saves the current state on the back stack and shows the new one.
     */
    public void setGoingForward(AbsUserInterfaceState.OnSwitchState<?, ?> switchState) {
        switchTo(true, true, switchState);
    }

    /**
     * Shows the new state in place of the current one, which is dropped together with the back
     * stack down to the new state's own entry (all of it when the new state has none).
     */
    public void setGoingBackward(AbsUserInterfaceState.OnSwitchState<?, ?> switchState) {
        switchTo(false, true, switchState);
    }

    /**
     * Goes back to the state on top of the back stack; with an empty back stack the activity ends.
     *
     * @return true: the back step is always taken, by one of the two
     */
    public boolean goBackward() {
        main.run(() -> {
            if (getBackStack().isEmpty()) {
                mContext.finish();
                return;
            }
            final UIViewGroup.BackStackEntry entry = getBackStack().peek();
            switchTo(false, true, () -> createState(entry));
        });
        return true;
    }

    /**
     * Gives the back key to the current state.
     *
     * @return true when the state has handled it
     */
    public boolean dispatchBackButtonClick() {
        final AbsUserInterfaceState<?, ?> current = mCurrentUIS;
        return current != null && current.dispatchBackButtonClick();
    }

    private void switchTo(boolean forward, boolean askCurrent, AbsUserInterfaceState.OnSwitchState<?, ?> switchState) {
        main.run(() -> {
            final AbsUserInterfaceState<?, ?> current = mCurrentUIS;
            if (askCurrent && current != null && current.releasePriorStateChange(() -> switchTo(forward, false, switchState))) {
                // the current state switches later itself
                return;
            }
            final AbsUserInterfaceState<?, ?> next;
            try {
                next = switchState.switchState();
            } catch (Throwable e) {
                handleError(e);
                return;
            }
            if (next == null) {
                return;
            }
            show(current, next, forward);
        });
    }

    private void show(AbsUserInterfaceState<?, ?> current, AbsUserInterfaceState<?, ?> next, boolean forward) {
        mGoingForward = forward;
        if (current != null) {
            current.setDisappearing();
            if (forward && current.isKeptOnBackStack()) {
                getBackStack().push(new UIViewGroup.BackStackEntry(current.getClass(), current.onSaveInstanceState()));
            } else if (!forward) {
                // back to the state's own entry, dropping those above it; to a state with none, all
                while (!getBackStack().isEmpty() && !getBackStack().pop().getStateClassName().equals(next.getClass().getName())) {
                }
            }
            current.release();
            mViewGroup.removeView(current.getView());
        }
        mCurrentUIS = next;
        final View view = next.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mViewGroup.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final int orientation = next.getScreenOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && mContext.getRequestedOrientation() != orientation) {
            mContext.setRequestedOrientation(orientation);
        }
        onSetState(current == null ? null : current.getClass(), next.getClass());
        next.onAppear();
    }

    /**
     * Makes a state again from its back stack entry, with its constructor (controller, Bundle).
     */
    @SuppressWarnings("unchecked")
    private AbsUserInterfaceState<?, ?> createState(UIViewGroup.BackStackEntry entry) throws SwitchingException {
        try {
            final Class<?> cls = Class.forName(entry.getStateClassName(), true, mContext.getClassLoader());
            for (Constructor<?> c : cls.getConstructors()) {
                final Class<?>[] params = c.getParameterTypes();
                if (params.length == 2 && params[0].isInstance(this) && params[1] == Bundle.class) {
                    return (AbsUserInterfaceState<?, ?>) c.newInstance(this, entry.getState());
                }
            }
            throw new SwitchingException("no constructor (controller, Bundle) in " + cls.getName());
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof SwitchingException) {
                throw (SwitchingException) e.getCause();
            }
            throw new SwitchingException("cannot restore " + entry.getStateClassName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new SwitchingException("cannot restore " + entry.getStateClassName(), e);
        }
    }

    /**
     * @return the back stack and the current state, to be restored with
     * {@link #restoreInstanceState(Parcelable)}
     */
    public Parcelable saveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_BACK_STACK, new ArrayList<>(getBackStack()));
        final AbsUserInterfaceState<?, ?> current = mCurrentUIS;
        if (current != null) {
            bundle.putParcelable(KEY_CURRENT, new UIViewGroup.BackStackEntry(current.getClass(), current.onSaveInstanceState()));
        }
        return bundle;
    }

    /**
     * Restores the back stack and makes the saved current state again.
     */
    @SuppressWarnings("deprecation")
    public void restoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle) state;
        bundle.setClassLoader(UIViewGroup.BackStackEntry.class.getClassLoader());
        final List<UIViewGroup.BackStackEntry> stack = bundle.getParcelableArrayList(KEY_BACK_STACK);
        final UIViewGroup.BackStackEntry current = bundle.getParcelable(KEY_CURRENT);
        main.run(() -> {
            getBackStack().clear();
            if (stack != null) {
                getBackStack().addAll(stack);
            }
            if (current != null) {
                // shown without touching the back stack
                final AbsUserInterfaceState<?, ?> old = mCurrentUIS;
                mCurrentUIS = null;
                if (old != null) {
                    old.setDisappearing();
                    old.release();
                    mViewGroup.removeView(old.getView());
                }
                try {
                    show(null, createState(current), true);
                } catch (SwitchingException e) {
                    handleError(e);
                }
            }
        });
    }

    // ------------------------------------------------------------------ transient data

    /**
     * Keeps data of a state's class for the run of the app.
     */
    public void saveDataTransient(String key, Class<? extends AbsUserInterfaceState> owner, Object data) {
        final String k = owner.getName() + "#" + key;
        if (data == null) {
            mTransientData.remove(k);
        } else {
            mTransientData.put(k, data);
        }
    }

    /**
     * @return the data kept under the key for the state's class; null when there is none
     */
    public Future<Object> loadDataTransient(String key, Class<? extends AbsUserInterfaceState> owner) {
        return CompletableFuture.completedFuture(mTransientData.get(owner.getName() + "#" + key));
    }
}
