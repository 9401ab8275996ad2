package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.widget.FrameLayout;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

/**
 * A view of the start screen that shows one selection state.
 */
public abstract class AbsViewSelState<S extends ISelectionState> extends FrameLayout implements BackbuttonListener {

    private final ViewContext mViewContext;
    private S mState;

    public AbsViewSelState(ViewContext context, S state) {
        super(context.getContext());
        mViewContext = context;
        mState = state;
    }

    public ViewContext getViewContext() {
        return mViewContext;
    }

    public S getState() {
        return mState;
    }

    /**
     * Makes the state the shown one.
     */
    public void setState(S state) {
        mState = state;
        onApplyState();
    }

    /**
     * Called when the shown state changed.
     */
    protected void onApplyState() {
        requestLayout();
    }

    /**
     * Goes back to the state before; false for a product page.
     */
    @Override
    public boolean onClickBackButton() {
        return UtilSelectionState.switchToPrevChoice(mViewContext, mState);
    }

    /**
     * Builds the view's content again.
     */
    public abstract void setup();
}
