package de.brilaro.android.core.ui.mvw.widgets;

/**
 * Told when a modular scroll widget has scrolled.
 */
public interface ScrollChangedListener {
    void onScrollChanged(int x, int y, int oldx, int oldy);
}
