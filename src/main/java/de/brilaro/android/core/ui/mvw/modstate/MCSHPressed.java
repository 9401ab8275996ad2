package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Keeps the pressed state: the item under a finger that is down and has not moved is pressed.
 * The other handlers learn from it which item a tap was on.
 */
public class MCSHPressed extends ModularChildrenStateHandler {

    private View mPressedView;
    private View mLastPressedView;

    public MCSHPressed(ModularViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        release();
        mPressedView = getChildAt(e);
        mLastPressedView = mPressedView;
        if (mPressedView == null) {
            return false;
        }
        mPressedView.setPressed(true);
        return true;
    }

    @Override
    public boolean onRelease(MotionEvent e) {
        release();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e) {
        release();
        return false;
    }

    private void release() {
        if (mPressedView != null) {
            mPressedView.setPressed(false);
            mPressedView = null;
        }
    }

    @Override
    public void onChildShown(View child, int position) {
        child.setPressed(child == mPressedView);
    }

    /**
     * @return the view that is pressed now, null if none
     */
    public View getPressedView() {
        return mPressedView;
    }

    /**
     * @return the view that was pressed last, also after the release; null if it is no longer
     *         an item view of the view group
     */
    public View getLastPressedView() {
        return mLastPressedView != null && mLastPressedView.getParent() == mViewGroup ? mLastPressedView : null;
    }

    /**
     * @return the position of the pressed item, null if none is pressed
     */
    public Integer getPressedItemPosition() {
        return mPressedView == null ? null : mViewGroup.getPositionOfChild(mPressedView);
    }
}
