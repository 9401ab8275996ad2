package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Keeps one selected item, shown as the selected state of its view. A tap selects the tapped
 * item (the one that the {@link MCSHPressed} handler saw pressed), when the handler gets
 * gestures.
 */
public class MCSHSelected extends ModularChildrenStateHandler {

    private final MCSHPressed mPressedHandler;
    private Integer mSelectedPosition;

    public MCSHSelected(ModularViewGroup viewGroup, MCSHPressed pressedHandler) {
        super(viewGroup);
        mPressedHandler = pressedHandler;
    }

    /**
     * Selects the item at the given position, null for none.
     */
    public void selectByItemPosition(Integer position) {
        mSelectedPosition = position;
        refreshChildren();
    }

    /**
     * @return the position of the selected item, null if none
     */
    public Integer getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        final View view = mPressedHandler.getLastPressedView();
        if (view == null) {
            return false;
        }
        selectByItemPosition(mViewGroup.getPositionOfChild(view));
        return true;
    }

    @Override
    public void onChildShown(View child, int position) {
        child.setSelected(mSelectedPosition != null && mSelectedPosition == position);
    }
}
