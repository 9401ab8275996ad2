package de.brilaro.wacom.ui;

import android.view.View;

import de.brilaro.wacom.model.Drawing;

/**
 * A view the user draws into with finger or pen; the strokes go into a {@link Drawing}.
 */
public interface IDrawingArea {

    /**
     * @param smoothAll true to smooth every stroke, also while it is being drawn
     */
    void setSmoothAll(boolean smoothAll);

    View getMainView();

    Drawing getDrawing();
}
