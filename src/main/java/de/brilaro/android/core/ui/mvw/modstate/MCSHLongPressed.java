package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of long presses on items, on the item that the {@link MCSHPressed}
 * handler saw pressed.
 */
public class MCSHLongPressed extends ModularChildrenStateHandler {

    public interface MCSHLongPressedListener {
        void onLongPressed(View view, int position);
    }

    private final MCSHPressed mPressedHandler;
    private final List<MCSHLongPressedListener> mListeners = new ArrayList<>();

    public MCSHLongPressed(ModularViewGroup viewGroup, MCSHPressed pressedHandler) {
        super(viewGroup);
        mPressedHandler = pressedHandler;
    }

    public void registerListner(MCSHLongPressedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        final View view = mPressedHandler.getLastPressedView();
        if (view == null) {
            return false;
        }
        final int position = mViewGroup.getPositionOfChild(view);
        for (MCSHLongPressedListener l : new ArrayList<>(mListeners)) {
            l.onLongPressed(view, position);
        }
        return true;
    }

    /**
     * A long press leaves no state on the view.
     */
    @Override
    public void onChildShown(View child, int position) {
    }
}
