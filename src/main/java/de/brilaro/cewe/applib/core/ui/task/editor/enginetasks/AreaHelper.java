package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

import android.graphics.Matrix;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions about the areas of a project document that the editor's engines ask: on which page
 * (plane) an area lies, how it is placed in the document, and which areas belong together.
 */
public class AreaHelper {

    private final CWProject<?> mProject;

    private AreaHelper(CWProject<?> project) {
        mProject = project;
    }

    /**
     * A helper for the areas of the project's document.
     */
    public static AreaHelper CreateWithProject(CWProject<?> project) {
        return new AreaHelper(project);
    }

    /**
     * The other areas of the project that belong to the same set as the area (they carry the meta
     * tag in {@link Markers.Namespace#AREA_SET_META}, such as a video and its QR code). The area
     * itself is not listed; a null tag belongs to no set and gives an empty list.
     */
    public List<Area> findAreasWithSameMeta(Area area, String metaTag) {
        List<Area> out = new ArrayList<>();
        if (metaTag == null) {
            return out;
        }
        ProjectDocument document = getDocument(area);
        if (document == null) {
            return out;
        }
        for (Group group : document.getGroups()) {
            for (Area other : group.collectAreasByMarker(Markers.Namespace.AREA_SET_META, metaTag)) {
                if (area == null || !other.getId().equals(area.getId())) {
                    out.add(other);
                }
            }
        }
        return out;
    }

    private ProjectDocument getDocument(Area area) {
        if (mProject != null) {
            Object model = mProject.getModel().asNullable();
            if (model instanceof ProjectDocument) {
                return (ProjectDocument) model;
            }
        }
        return area == null ? null : area.getParentDocument();
    }

    /**
     * Whether the area may be printed with the document's refinement (a foil or varnish): it must
     * offer the refinement, and the document must have one.
     */
    public static boolean canBeRefined(Area area) {
        if (area == null || !area.hasAbstraction(AreaRefinement.class)) {
            return false;
        }
        for (PropertiesRefinement refinement : area.getParentDocument().getProperties(PropertiesRefinement.class)) {
            if (refinement.getRefinementType() != RefinementType.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bleed plane of the page the area lies on: the left or right page of a spread (or cover)
     * whose bleed holds the area's centre, else the single page. An area outside every page goes
     * to the nearest one.
     */
    public static PlaneType getAreaBleedPlane(Area area) {
        return getAreaPlane(area, PlaneCategory.BLEED);
    }

    /**
     * The safe plane of the page the area lies on (see {@link #getAreaBleedPlane(Area)}); the
     * bleed plane when the page has no safe plane.
     */
    public static PlaneType getAreaSafePlane(Area area) {
        PlaneType bleed = getAreaBleedPlane(area);
        PlaneType safe = sameSide(bleed, PlaneCategory.SAFE);
        return safe != null && area.getParentGroup().hasPlane(safe) ? safe : bleed;
    }

    private static PlaneType getAreaPlane(Area area, PlaneCategory edge) {
        Group group = area.getParentGroup();
        float cx = area.getLeft() + area.getWidth() / 2f;
        float cy = area.getTop() + area.getHeight() / 2f;
        PlaneType best = null;
        float bestDistance = Float.MAX_VALUE;
        // the pages come before the full group, so a spread's page wins over the whole spread
        for (PlaneCategory side : new PlaneCategory[]{PlaneCategory.LEFT, PlaneCategory.RIGHT, PlaneCategory.FULL}) {
            for (Plane plane : group.getPlanes()) {
                PlaneType type = plane.getId();
                if (type == null || !type.is(side) || !type.is(edge)) {
                    continue;
                }
                float distance = distance(plane.getInset(), cx, cy);
                if (distance == 0f) {
                    return type;
                }
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = type;
                }
            }
        }
        return best != null ? best : (edge == PlaneCategory.SAFE ? PlaneType.SinglePageSafe : PlaneType.SinglePageBleed);
    }

    /**
     * How far the point lies outside the rect, 0 when inside.
     */
    private static float distance(Rect r, float x, float y) {
        float dx = Math.max(Math.max(r.left - x, 0f), x - r.right);
        float dy = Math.max(Math.max(r.top - y, 0f), y - r.bottom);
        return (float) Math.hypot(dx, dy);
    }

    private static PlaneType sameSide(PlaneType plane, PlaneCategory edge) {
        for (PlaneType type : PlaneType.values()) {
            for (PlaneCategory side : new PlaneCategory[]{PlaneCategory.LEFT, PlaneCategory.RIGHT, PlaneCategory.FULL}) {
                if (plane.is(side) && type.is(side) && type.is(edge) && type != PlaneType.Spawn) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Maps the area's own space (0..width, 0..height) into the document: turned by the area's
     * rotation around its centre and moved to its position.
     */
    public static Matrix getOuterMatrix(Area area) {
        Matrix m = new Matrix();
        m.setRotate(area.getRotation(), area.getWidth() / 2f, area.getHeight() / 2f);
        m.postTranslate(area.getLeft(), area.getTop());
        return m;
    }
}
