package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.view.LayoutInflater;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.SplashScreenBinding;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.core.app.IModule;

/**
 * The first state the app shows: the splash screen with the progress of the setup
 * ({@link SetupProgress}). When it is left, the setup operation ends. Made to hand over by itself
 * (coming back home after the setup), it switches to the start screen once the setup is done.
 */
public class UIS_Wait extends AbsUIS<UIController<?>, WDYActivity> implements SetupProgress.Listener {

    private final SplashScreenBinding mBinding;
    private final boolean mSwitchToStartWhenDone;
    private boolean mSwitched;

    /**
     * Waits for the setup and then shows the start screen.
     */
    public UIS_Wait(UIController<?> controller) {
        this(controller, true);
    }

    /**
     * @param switchToStartWhenDone whether this state shows the start screen when the setup is
     *                              done; false when someone else picks the first screen
     */
    public UIS_Wait(UIController<?> controller, boolean switchToStartWhenDone) {
        super(controller, UIS_Wait.class.getName());
        mSwitchToStartWhenDone = switchToStartWhenDone;

        getActionbarConfigurator().clear().apply();

        mBinding = SplashScreenBinding.inflate(LayoutInflater.from(getContext()));
        mBinding.splashScreenImage.setImageResource(getContext().getApplicationInfo().icon);
        mBinding.splashScreenProgressText.setText(R.string.please_wait);
        addView(mBinding.getRoot());

        SetupProgress.addListener(this);
        showProgress(SetupProgress.getDone(), SetupProgress.getTotal());
        if (SetupProgress.isSetupDone()) {
            // not while this state is being switched to
            main.runLater(this::onSetupDone);
        }
    }

    private void showProgress(int done, int total) {
        mBinding.splashScreenProgressBar.setIndeterminate(SetupProgress.isIndeterminate() || total == 0);
        mBinding.splashScreenProgressBar.setMax(Math.max(total, 1));
        mBinding.splashScreenProgressBar.setProgress(done);
    }

    @Override
    public void onProgress(int done, int total, IModule module) {
        main.runLater(() -> {
            showProgress(done, total);
            if (total > 0 && done >= total) {
                onSetupDone();
            }
        });
    }

    @Override
    public void onStopped() {
        main.runLater(() -> mBinding.splashScreenProgressBar.setVisibility(View.INVISIBLE));
    }

    private void onSetupDone() {
        if (!mSwitchToStartWhenDone || mSwitched) {
            return;
        }
        mSwitched = true;
        ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, getController(), "setup done");
    }

    /**
     * The first screen after the setup is the first the back key goes back from.
     */
    @Override
    protected boolean isKeptOnBackStack() {
        return false;
    }

    @Override
    protected boolean releasePriorStateChange(Runnable onPriorStateChangeReleased) {
        return false;
    }

    @Override
    protected void release() {
        SetupProgress.removeListener(this);
        SetupProgress.stopOperation();
        super.release();
    }
}
