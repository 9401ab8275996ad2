package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * A group of a project document: a page or a spread, with the planes that the product defines for
 * it, the layers that it has and its areas.
 */
@Root(name = "group")
public class Group {

    @Attribute
    private String id;

    /**
     * The layers that areas may be put in, comma separated names of {@link SubGroupId}.
     */
    @Attribute
    private String subGroups;

    @ElementList(entry = "plane")
    private List<Plane> planes = new ArrayList<>();

    @ElementList(entry = "area")
    private List<Area> areas = new ArrayList<>();

    private transient ProjectDocument mParentDocument;

    public Group() {
    }

    Group(GroupId id) {
        this.id = id.name();
    }

    void setParentDocument(ProjectDocument document) {
        mParentDocument = document;
        for (Area a : areas) {
            a.setParentGroup(this);
        }
    }

    public GroupId getId() {
        return GroupId.valueOf(id);
    }

    public ProjectDocument getParentDocument() {
        return mParentDocument;
    }

    // ---------------------------------------------------------------- planes

    /**
     * @return the plane of the type
     * @throws ProjectDocument.ValidationException if the group has no such plane
     */
    public Plane getPlane(PlaneType type) {
        for (Plane p : planes) {
            if (p.getId() == type) {
                return p;
            }
        }
        throw new ProjectDocument.ValidationException("group " + id + " has no plane " + type);
    }

    public boolean hasPlane(PlaneType type) {
        for (Plane p : planes) {
            if (p.getId() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the planes that pass the filter, in the order they were put
     */
    public List<Plane> filterPlanes(Predicate<Plane> filter) {
        List<Plane> out = new ArrayList<>();
        for (Plane p : planes) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * @return the types of the group's planes that pass the filter, in the order they were put
     */
    public List<PlaneType> filterPlaneTypes(Predicate<PlaneType> filter) {
        List<PlaneType> out = new ArrayList<>();
        for (Plane p : planes) {
            if (p.getId() != null && filter.test(p.getId())) {
                out.add(p.getId());
            }
        }
        return out;
    }

    public List<Plane> getPlanes() {
        return Collections.unmodifiableList(planes);
    }

    /**
     * Sets the plane of the type, replacing one the group has.
     */
    void putPlane(PlaneType type, Plane plane) {
        planes.removeIf(p -> p.getId() == type);
        planes.add(new Plane(type, plane));
    }

    // ---------------------------------------------------------------- layers

    /**
     * @return true if areas may be put in the layer
     */
    public boolean hasSubGroup(SubGroupId id) {
        if (subGroups == null) {
            return false;
        }
        for (String s : subGroups.split(",")) {
            if (s.equals(id.name())) {
                return true;
            }
        }
        return false;
    }

    void addSubGroup(SubGroupId id) {
        if (!hasSubGroup(id)) {
            subGroups = subGroups == null || subGroups.isEmpty() ? id.name() : subGroups + "," + id.name();
        }
    }

    /**
     * @return the layer
     * @throws ProjectDocument.ValidationException if the group has no such layer
     */
    public SubGroup getSubGroup(SubGroupId id) {
        if (!hasSubGroup(id)) {
            throw new ProjectDocument.ValidationException("group " + this.id + " has no sub group " + id);
        }
        return new SubGroup(this, id);
    }

    // ---------------------------------------------------------------- areas

    /**
     * @return all areas of the group in drawing order: by layer, then by z, then in the order
     * they were added
     */
    public List<Area> getSortedAreas() {
        List<Area> sorted = new ArrayList<>(areas);
        sorted.sort(Comparator.comparing(Area::getSubGroupId).thenComparingInt(Area::getZ));
        return sorted;
    }

    /**
     * @return the areas, in drawing order, that carry the value in the namespace
     */
    public List<Area> collectAreasByMarker(Markers.Namespace namespace, String value) {
        List<Area> out = new ArrayList<>();
        if (value == null) {
            return out;
        }
        for (Area a : getSortedAreas()) {
            if (a.getMarkers().get(namespace).has(value)) {
                out.add(a);
            }
        }
        return out;
    }

    Area findArea(String areaId) {
        for (Area a : areas) {
            if (a.getId().equals(areaId)) {
                return a;
            }
        }
        return null;
    }

    void addArea(Area area) {
        areas.add(area);
        area.setParentGroup(this);
    }

    boolean removeArea(String areaId) {
        Area a = findArea(areaId);
        if (a == null) {
            return false;
        }
        areas.remove(a);
        a.setParentGroup(null);
        return true;
    }

    /**
     * @return the highest z of the areas of the layer, -1 if it has none
     */
    int getMaxZ(SubGroupId layer) {
        int max = -1;
        for (Area a : areas) {
            if (a.getSubGroupId() == layer) {
                max = Math.max(max, a.getZ());
            }
        }
        return max;
    }

    Group copy() {
        Group g = new Group();
        g.id = id;
        g.subGroups = subGroups;
        for (Plane p : planes) {
            g.planes.add(new Plane(p.getId(), p));
        }
        for (Area a : areas) {
            g.areas.add(a.copy(a.getId()));
        }
        return g;
    }

    void hash(HashCalculator work) {
        work.update(id);
        work.update(subGroups);
        for (Plane p : planes) {
            p.hash(work);
        }
        for (Area a : areas) {
            a.hash(work);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Group)) return false;
        Group g = (Group) o;
        return java.util.Objects.equals(id, g.id) && java.util.Objects.equals(subGroups, g.subGroups)
                && planes.equals(g.planes) && areas.equals(g.areas);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, subGroups, planes, areas);
    }
}
