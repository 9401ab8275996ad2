package de.brilaro.android.core.ui.mvw.modstate;

import android.view.View;

import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Keeps a state of the items of a {@link ModularViewGroup} (pressed, selected...) and shows it
 * on their views; it learns of gestures as a {@link MGestureEventHandler.MGestureListener}.
 */
public abstract class ModularChildrenStateHandler implements MGestureEventHandler.MGestureListener {

    protected final ModularViewGroup mViewGroup;

    protected ModularChildrenStateHandler(ModularViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    /**
     * Shows the state of the item at the given position on its view, which the view group just
     * made or reused.
     */
    public abstract void onChildShown(View child, int position);

    /**
     * @return the item view under the touch of the event, null if none
     */
    protected View getChildAt(android.view.MotionEvent e) {
        return mViewGroup.getChildAtRaw(e.getRawX(), e.getRawY());
    }

    /**
     * Shows the states on all item views shown now.
     */
    protected void refreshChildren() {
        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            final View child = mViewGroup.getChildAt(i);
            onChildShown(child, mViewGroup.getPositionOfChild(child));
        }
    }
}
