package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * A free-hand drawing: the file with its strokes. The drawing is clipped by the area that shares
 * an {@link Markers.Namespace#AREA_SET_ENTANGLED} marker with it.
 */
public class AreaDrawing extends AreaAbstraction {

    AreaDrawing(Area area) {
        super(area);
    }

    /**
     * @return the file of the strokes, or null if none is set
     */
    public Id getDrawing() {
        return parseId(mArea.content);
    }

    public void setDrawing(Id drawing) {
        mArea.content = toJson(drawing);
    }
}
