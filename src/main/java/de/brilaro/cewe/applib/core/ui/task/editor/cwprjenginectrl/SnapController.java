package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.Rect;

/**
 * Snaps areas to the guides of their group: the edges and centre lines of the pages' cut and safe
 * planes, and the edges of the other areas. An edge or the centre of the area that lies within
 * the tolerance of a guide is moved onto the nearest one, on each axis on its own.
 */
public class SnapController {

    private final float mTolerance;

    /**
     * @param tolerance how far from a guide an edge snaps, in the document's units
     */
    public SnapController(float tolerance) {
        mTolerance = tolerance;
    }

    /**
     * Moves the area onto the nearest guides within the tolerance; its size stays.
     *
     * @return true if the area was moved
     */
    public boolean snap(Area area) {
        final Group group = area.getParentGroup();
        if (group == null) {
            return false;
        }
        final List<Float> guidesX = new ArrayList<>();
        final List<Float> guidesY = new ArrayList<>();
        for (Plane plane : group.getPlanes()) {
            if (plane.getId() == null || !(plane.getId().is(PlaneCategory.CUT) || plane.getId().is(PlaneCategory.SAFE))) {
                continue;
            }
            final Rect r = plane.getInset();
            guidesX.add(r.left);
            guidesX.add(r.right);
            guidesX.add((r.left + r.right) / 2f);
            guidesY.add(r.top);
            guidesY.add(r.bottom);
            guidesY.add((r.top + r.bottom) / 2f);
        }
        for (Area other : group.getSortedAreas()) {
            if (other.getId().equals(area.getId()) || other.getType() == AreaType.ProductionBackground || !other.isVisible()) {
                continue;
            }
            guidesX.add(other.getLeft());
            guidesX.add(other.getLeft() + other.getWidth());
            guidesY.add(other.getTop());
            guidesY.add(other.getTop() + other.getHeight());
        }
        final float dx = offset(area.getLeft(), area.getWidth(), guidesX);
        final float dy = offset(area.getTop(), area.getHeight(), guidesY);
        if (dx == 0f && dy == 0f) {
            return false;
        }
        area.move(dx, dy);
        return true;
    }

    /**
     * @return the shift that puts the start, centre or end of the span onto the nearest guide
     * within the tolerance; 0 if none is that near
     */
    private float offset(float start, float size, List<Float> guides) {
        final float[] edges = {start, start + size / 2f, start + size};
        float best = 0f;
        float bestDistance = Float.MAX_VALUE;
        for (float guide : guides) {
            for (float edge : edges) {
                final float d = Math.abs(guide - edge);
                if (d <= mTolerance && d < bestDistance) {
                    bestDistance = d;
                    best = guide - edge;
                }
            }
        }
        return best;
    }
}
