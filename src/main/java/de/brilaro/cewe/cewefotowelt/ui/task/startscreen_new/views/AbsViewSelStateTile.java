package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

/**
 * The tile of a state on the page of the state before it; a click chooses the state. The content
 * is made when the tile is first attached, so that subclasses have set their fields by then.
 */
public abstract class AbsViewSelStateTile<S extends ISelectionState> extends FrameLayout {

    private final ViewContext mViewContext;
    private final S mState;
    private final ViewSelStateChoicePage.ListenerSwitchToNextState mListener;
    private View mContent;

    public AbsViewSelStateTile(ViewContext viewContext, S state, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        super(viewContext.getContext());
        mViewContext = viewContext;
        mState = state;
        mListener = listener;
        setOnClickListener(v -> switchToNextChoice());
    }

    public ViewContext getViewContext() {
        return mViewContext;
    }

    public S getState() {
        return mState;
    }

    /**
     * @return the tile's content
     */
    protected abstract View initContent();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mContent == null) {
            mContent = initContent();
            addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Tells the listener (the page saves its scroll position) that the state is left.
     */
    protected void handleOnSwitchToNextState() {
        if (mListener != null) {
            mListener.onSwitchToNextState();
        }
    }

    /**
     * Goes on to the state that follows this tile's state.
     */
    public void switchToNextChoice() {
        handleOnSwitchToNextState();
        UtilSelectionState.switchToNextChoice(mViewContext, mState);
    }
}
