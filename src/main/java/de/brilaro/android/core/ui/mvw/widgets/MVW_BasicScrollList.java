package de.brilaro.android.core.ui.mvw.widgets;

import android.view.View;
import android.widget.Adapter;

/**
 * Modular view widget: a scrolling list of the views that an adapter gives, as the file lists and
 * the file picker show them (horizontal list, grids, slide list).
 */
public interface MVW_BasicScrollList {

    /**
     * @return the widget as a view, to be added to a layout
     */
    View getThis();

    /**
     * Scrolls the list to the given position in pixels.
     */
    void scrollTo(int x, int y);

    Adapter getAdapter();

    /**
     * Shows the items of the given adapter, replacing the ones shown before.
     */
    void setAdapter(Adapter adapter);

    /**
     * Whether a double tap on an item counts as a double click of it.
     */
    void setChildrenDoubleClickable(boolean doubleClickable);

    /**
     * Whether a long press on an item counts as a long press of it.
     */
    void setChildrenLongPressable(boolean longPressable);
}
