package de.brilaro.cewe.ppm;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.Rect;

/**
 * Geometry of areas that the production shares with the editor.
 */
public final class UtilEditor {

    private UtilEditor() {
    }

    /**
     * The rectangle the clip-art overlay of a photo covers: the photo's rectangle grown on each
     * side by the overlay's margin (a share of the photo's width and height).
     *
     * @param rect the photo's rectangle
     * @return a new rectangle; the same extent if the area has no decoration
     */
    public static Rect enlargeForDecoration(Area area, Rect rect) {
        float margin = area.hasAbstraction(AreaDecoration.class) ? area.getAbstraction(AreaDecoration.class).getOverlayMargin() : 0f;
        float dx = (rect.right - rect.left) * margin;
        float dy = (rect.bottom - rect.top) * margin;
        return new Rect(rect.left - dx, rect.top - dy, rect.right + dx, rect.bottom + dy);
    }
}
