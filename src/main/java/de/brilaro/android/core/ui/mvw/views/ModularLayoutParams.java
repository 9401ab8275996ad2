package de.brilaro.android.core.ui.mvw.views;

import android.view.ViewGroup;

/**
 * Layout params of an item view of a {@link ModularViewGroup}: the position of its item in the
 * adapter and the rectangle that the layout gave it, in the view group's coordinates.
 */
public class ModularLayoutParams extends ViewGroup.LayoutParams {

    public int position;
    public int left;
    public int top;
    public int width;
    public int height;

    public ModularLayoutParams(int position) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.position = position;
    }

    /**
     * @return true if the rectangle meets the given one
     */
    public boolean intersects(int l, int t, int r, int b) {
        return left < r && left + width > l && top < b && top + height > t;
    }
}
