package de.brilaro.android.core.ui.dnd;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the drags of one screen: a drag starts at a source view with a {@link Transferable} and a
 * shadow, which the {@link DnDViewLayer} shows under the finger; the drop targets registered here
 * are told of each step ({@link DnDEvent}) while the finger is over their view, and the one under
 * the finger at the end gets the drop.
 */
public class DnDContext {

    /**
     * A view that takes drops.
     */
    public interface DropTarget {
        /**
         * @return for DROPPED: whether the data was taken; otherwise whether the target wants the
         * drag's data at all
         */
        boolean onDnDEvent(DnDEvent event);
    }

    private final DnDViewLayer mLayer;
    private final Map<View, DropTarget> mTargets = new LinkedHashMap<>();
    private Transferable mTransferable;
    private View mSource;
    private View mOver;

    /**
     * @param layer the layer that shows the shadow and follows the finger; it is bound to this
     *              context
     */
    public DnDContext(DnDViewLayer layer) {
        mLayer = layer;
        layer.setDnDContext(this);
    }

    public DnDViewLayer getLayer() {
        return mLayer;
    }

    /**
     * Registers the view as a drop target, replacing its former target.
     */
    public void addDropTarget(View view, DropTarget target) {
        mTargets.put(view, target);
    }

    public void removeDropTarget(View view) {
        mTargets.remove(view);
        if (mOver == view) {
            mOver = null;
        }
    }

    public boolean isDragging() {
        return mTransferable != null;
    }

    /**
     * @return the data of the running drag, null if none runs
     */
    public Transferable getTransferable() {
        return mTransferable;
    }

    /**
     * Starts a drag, unless one runs already.
     *
     * @param shadow drawn centred under the finger while dragging; may be null
     * @param x      the finger's position in the layer's coordinates
     * @return false if a drag runs already
     */
    public boolean startDrag(View source, Transferable transferable, Drawable shadow, float x, float y) {
        if (mTransferable != null) {
            return false;
        }
        mTransferable = transferable;
        mSource = source;
        mOver = null;
        mLayer.showShadow(shadow, x, y);
        for (Map.Entry<View, DropTarget> e : new ArrayList<>(mTargets.entrySet())) {
            float[] p = toView(e.getKey(), x, y);
            e.getValue().onDnDEvent(new DnDEvent(DnDEvent.Action.STARTED, p[0], p[1], transferable, source, false));
        }
        onMove(x, y);
        return true;
    }

    /**
     * The finger moved to the position (the layer's coordinates).
     */
    public void onMove(float x, float y) {
        if (mTransferable == null) {
            return;
        }
        mLayer.moveShadow(x, y);
        final View over = findTarget(x, y);
        if (over != mOver) {
            if (mOver != null && mTargets.containsKey(mOver)) {
                send(mOver, DnDEvent.Action.EXITED, x, y, false);
            }
            mOver = over;
            if (over != null) {
                send(over, DnDEvent.Action.ENTERED, x, y, false);
            }
        }
        if (over != null) {
            send(over, DnDEvent.Action.MOVED, x, y, false);
        }
    }

    /**
     * The finger was lifted at the position: the target under it gets the drop, then the drag
     * ends.
     *
     * @return whether a target took the data
     */
    public boolean onDrop(float x, float y) {
        if (mTransferable == null) {
            return false;
        }
        final View over = findTarget(x, y);
        final boolean dropped = over != null && send(over, DnDEvent.Action.DROPPED, x, y, false);
        end(x, y, dropped);
        return dropped;
    }

    /**
     * Ends the running drag without a drop.
     */
    public void cancel() {
        if (mTransferable != null) {
            end(0, 0, false);
        }
    }

    private void end(float x, float y, boolean dropped) {
        final Transferable transferable = mTransferable;
        final View source = mSource;
        mTransferable = null;
        mSource = null;
        mOver = null;
        mLayer.hideShadow();
        for (Map.Entry<View, DropTarget> e : new ArrayList<>(mTargets.entrySet())) {
            float[] p = toView(e.getKey(), x, y);
            e.getValue().onDnDEvent(new DnDEvent(DnDEvent.Action.ENDED, p[0], p[1], transferable, source, dropped));
        }
    }

    private boolean send(View target, DnDEvent.Action action, float x, float y, boolean dropped) {
        final DropTarget t = mTargets.get(target);
        if (t == null) {
            return false;
        }
        float[] p = toView(target, x, y);
        return t.onDnDEvent(new DnDEvent(action, p[0], p[1], mTransferable, mSource, dropped));
    }

    /**
     * @return the last registered visible target whose view holds the position
     */
    private View findTarget(float x, float y) {
        View found = null;
        for (View v : mTargets.keySet()) {
            if (v.isShown()) {
                float[] p = toView(v, x, y);
                if (p[0] >= 0 && p[1] >= 0 && p[0] < v.getWidth() && p[1] < v.getHeight()) {
                    found = v;
                }
            }
        }
        return found;
    }

    private float[] toView(View view, float x, float y) {
        final int[] layerPos = new int[2];
        final int[] viewPos = new int[2];
        mLayer.getLocationOnScreen(layerPos);
        view.getLocationOnScreen(viewPos);
        return new float[]{x + layerPos[0] - viewPos[0], y + layerPos[1] - viewPos[1]};
    }
}
