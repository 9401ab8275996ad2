package de.brilaro.cewe.render.model;

import com.brilaro.wdg.RectF;

import std.datasource.abstractions.dao.Id;

/**
 * A free-hand drawing element: the file with its strokes, in the element's coordinates.
 */
public interface RDrawing extends RObject {
    Id getDrawing();

    /**
     * @return the part of the element the drawing shows (the area it is entangled with), in the
     * element's coordinates; null if it is not clipped
     */
    RectF getClip();
}
