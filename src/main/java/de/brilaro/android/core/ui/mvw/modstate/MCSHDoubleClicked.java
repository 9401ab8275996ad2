package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of double taps on items, on the item that the {@link MCSHPressed} handler
 * saw pressed.
 */
public class MCSHDoubleClicked extends ModularChildrenStateHandler {

    public interface MCSHDoubleClickedListener {
        void onDoubleClicked(View view, int position);
    }

    private final MCSHPressed mPressedHandler;
    private final List<MCSHDoubleClickedListener> mListeners = new ArrayList<>();

    public MCSHDoubleClicked(ModularViewGroup viewGroup, MCSHPressed pressedHandler) {
        super(viewGroup);
        mPressedHandler = pressedHandler;
    }

    public void registerListner(MCSHDoubleClickedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        final View view = mPressedHandler.getLastPressedView();
        if (view == null) {
            return false;
        }
        final int position = mViewGroup.getPositionOfChild(view);
        for (MCSHDoubleClickedListener l : new ArrayList<>(mListeners)) {
            l.onDoubleClicked(view, position);
        }
        return true;
    }

    /**
     * A double click leaves no state on the view.
     */
    @Override
    public void onChildShown(View child, int position) {
    }
}
