package de.brilaro.android.core.ui.dnd;

import android.view.View;

/**
 * A step of a drag as a drop target sees it. The position is in the coordinates of the target's
 * view.
 */
public final class DnDEvent {

    public enum Action {
        /** A drag began; every target is told, so it can show that it takes the data. */
        STARTED,
        /** The drag came over the target. */
        ENTERED,
        /** The drag moved over the target. */
        MOVED,
        /** The drag left the target. */
        EXITED,
        /** The data was dropped onto the target; the target tells whether it took it. */
        DROPPED,
        /** The drag is over, dropped or not; every target is told. */
        ENDED
    }

    private final Action mAction;
    private final float mX;
    private final float mY;
    private final Transferable mTransferable;
    private final View mSource;
    private final boolean mDropped;

    DnDEvent(Action action, float x, float y, Transferable transferable, View source, boolean dropped) {
        mAction = action;
        mX = x;
        mY = y;
        mTransferable = transferable;
        mSource = source;
        mDropped = dropped;
    }

    public Action getAction() {
        return mAction;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Transferable getTransferable() {
        return mTransferable;
    }

    /**
     * The view the drag started from.
     */
    public View getSource() {
        return mSource;
    }

    /**
     * For ENDED: whether a target took the data.
     */
    public boolean isDropped() {
        return mDropped;
    }

    @Override
    public String toString() {
        return "DnDEvent{" + mAction + " at " + mX + "," + mY + ", " + mTransferable + "}";
    }
}
