package de.brilaro.android.core.ui.mvw.modstate;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps a set of selected items, shown as the selected state of their views. A tap on an item
 * that is not selected selects it, while further selection is allowed; a tap on a selected item
 * deselects it or is reported as a click, by the {@link ClickMode}.
 */
public class MCSHMultiSelected extends ModularChildrenStateHandler {

    /**
     * What a tap on a selected item does.
     */
    public enum ClickMode {
        /**
         * It deselects the item.
         */
        DESELECT,
        /**
         * The item stays selected and the listeners get {@link MCSHSelectedListener#onClickedSelected}.
         */
        CLICK
    }

    public interface MCSHSelectedListener {
        /**
         * The user selected or deselected an item by a tap.
         */
        void onSelectionChanged(View selectedView, int position, boolean selected);

        /**
         * The user tapped a selected item that stays selected ({@link ClickMode#CLICK}).
         */
        void onClickedSelected(View selectedView, int position);
    }

    private final MCSHPressed mPressedHandler;
    private final Set<Integer> mSelected = new TreeSet<>();
    private final List<MCSHSelectedListener> mListeners = new ArrayList<>();
    private ClickMode mClickMode = ClickMode.CLICK;
    private boolean mFurtherSelectionAllowed = true;

    public MCSHMultiSelected(ModularViewGroup viewGroup, MCSHPressed pressedHandler) {
        super(viewGroup);
        mPressedHandler = pressedHandler;
    }

    public void setClickMode(ClickMode clickMode) {
        mClickMode = clickMode;
    }

    public void registerListner(MCSHSelectedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Allows or forbids selecting more items; deselecting stays possible.
     */
    public void allowFurtherSelection(boolean allowed) {
        mFurtherSelectionAllowed = allowed;
    }

    public boolean isFurtherSelectionAllowed() {
        return mFurtherSelectionAllowed;
    }

    /**
     * Deselects all items, without telling the listeners.
     */
    public void clearAllStates() {
        mSelected.clear();
        refreshChildren();
    }

    /**
     * Selects or deselects the item at the given position, without telling the listeners. A
     * selection is ignored while further selection is not allowed.
     */
    public void selectByItemId(int position, boolean selected) {
        if (selected) {
            if (!mFurtherSelectionAllowed) {
                return;
            }
            mSelected.add(position);
        } else {
            mSelected.remove(position);
        }
        refreshChildren();
    }

    /**
     * @return the positions of the selected items, in ascending order
     */
    public List<Integer> getSelectedItemPositions() {
        return new ArrayList<>(mSelected);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        final View view = mPressedHandler.getLastPressedView();
        if (view == null) {
            return false;
        }
        final int position = mViewGroup.getPositionOfChild(view);
        if (mSelected.contains(position)) {
            if (mClickMode == ClickMode.DESELECT) {
                mSelected.remove(position);
                view.setSelected(false);
                for (MCSHSelectedListener l : new ArrayList<>(mListeners)) {
                    l.onSelectionChanged(view, position, false);
                }
            } else {
                for (MCSHSelectedListener l : new ArrayList<>(mListeners)) {
                    l.onClickedSelected(view, position);
                }
            }
        } else if (mFurtherSelectionAllowed) {
            mSelected.add(position);
            view.setSelected(true);
            for (MCSHSelectedListener l : new ArrayList<>(mListeners)) {
                l.onSelectionChanged(view, position, true);
            }
        }
        return true;
    }

    @Override
    public void onChildShown(View child, int position) {
        child.setSelected(mSelected.contains(position));
    }
}
