package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.ViewSingleBigButtonBottomBar;

/**
 * A step of an assistant that makes a new project (choose a style, enter a title...). What the
 * user chose so far travels from step to step in the settings ({@link #getSettings()}). A step
 * shows its content ({@link #createContentView()}), optionally with a bar at the bottom whose
 * button goes to the next step ({@link #nextView(View)}); back goes to the step before.
 */
public abstract class AbsUISAssistent<UICtrl extends UIController<?>, Activity extends WDYActivity>
        extends AbsUIS<UICtrl, Activity> {

    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_WITH_BOTTOM_BAR = "withBottomBar";

    /**
     * What the user chose in the assistant so far.
     */
    protected InfoAssistent mSettings;
    private final boolean mWithBottomBar;
    private ViewSingleBigButtonBottomBar mBottomBar;

    /**
     * @param withBottomBar whether the step shows the bar with the button to the next step (steps
     *                      whose content has its own button pass false)
     */
    protected AbsUISAssistent(UICtrl controller, InfoAssistent settings, boolean withBottomBar) {
        super(controller, "assistent");
        mSettings = settings != null ? settings : new InfoAssistent();
        mWithBottomBar = withBottomBar;
        init();
    }

    /**
     * Makes the step again from what {@link #onSaveInstanceState()} saved.
     */
    protected AbsUISAssistent(UICtrl controller, Bundle state) {
        super(controller, "assistent");
        final InfoAssistent settings = state == null ? null : UtilBundle.unmarshallFrom(state, KEY_SETTINGS, InfoAssistent.class);
        mSettings = settings != null ? settings : new InfoAssistent();
        mWithBottomBar = state != null && state.getBoolean(KEY_WITH_BOTTOM_BAR, false);
        init();
    }

    private void init() {
        getActionbarConfigurator().clear()
                .setHierarchyUpAction(getResIdActionBar(), (item) -> goBack())
                .apply();

        createContentView();

        if (mWithBottomBar) {
            mBottomBar = new ViewSingleBigButtonBottomBar(getContext());
            mBottomBar.setText(getContext().getString(R.string.button_next));
            mBottomBar.setOnClickActionButton(this::nextView);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, ViewSingleBigButtonBottomBar.getBottomBarHeight(), Gravity.BOTTOM);
            // the content ends above the bar
            final View content = getView() instanceof FrameLayout && ((FrameLayout) getView()).getChildCount() > 0
                    ? ((FrameLayout) getView()).getChildAt(0) : null;
            if (content != null) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
                        content.getPaddingBottom() + ViewSingleBigButtonBottomBar.getBottomBarHeight());
            }
            addView(mBottomBar, params);
        }
    }

    /**
     * What the user chose in the assistant so far.
     */
    public InfoAssistent getSettings() {
        return mSettings;
    }

    /**
     * Sets the content of the step ({@link #setContentView(View)}); called once, while the step is
     * made.
     */
    protected abstract void createContentView();

    /**
     * Goes to the next step; view is what the user tapped to get there (the button, or the chosen
     * tile).
     */
    protected abstract void nextView(View view);

    /**
     * The title of the step in the action bar.
     */
    protected abstract int getResIdActionBar();

    /**
     * Which step of the assistant this is, counting from 1.
     */
    public abstract int getTimelineProgress();

    /**
     * Whether the step shows what the product costs.
     */
    protected abstract boolean isPriceInformationVisible();

    /**
     * Goes to the step before; the action bar's up and the back key come here.
     *
     * @return true when handled
     */
    protected boolean goBack() {
        goBackToPriorUIState();
        return true;
    }

    @Override
    public boolean dispatchBackButtonClick() {
        return goBack();
    }

    /**
     * Called once the step is left; a step stops its background work here.
     */
    protected void onDisappear() {
    }

    @Override
    protected void release() {
        onDisappear();
        super.release();
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle bundle = UtilBundle.marshallInto(super.onSaveInstanceState(), KEY_SETTINGS, mSettings);
        bundle.putBoolean(KEY_WITH_BOTTOM_BAR, mWithBottomBar);
        return bundle;
    }
}
