package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of taps on items: a tap is on the item that the {@link MCSHPressed}
 * handler saw pressed.
 */
public class MCSHClicked extends ModularChildrenStateHandler {

    public interface MCSHClickedListener {
        void onClicked(View clickedView, int position);
    }

    private final MCSHPressed mPressedHandler;
    private final List<MCSHClickedListener> mListeners = new ArrayList<>();

    public MCSHClicked(ModularViewGroup viewGroup, MCSHPressed pressedHandler) {
        super(viewGroup);
        mPressedHandler = pressedHandler;
    }

    public void registerListner(MCSHClickedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        final View view = mPressedHandler.getLastPressedView();
        if (view == null) {
            return false;
        }
        final int position = mViewGroup.getPositionOfChild(view);
        for (MCSHClickedListener l : new ArrayList<>(mListeners)) {
            l.onClicked(view, position);
        }
        return true;
    }

    /**
     * A click leaves no state on the view, so a shown view stays as the adapter made it.
     */
    @Override
    public void onChildShown(View child, int position) {
    }
}
