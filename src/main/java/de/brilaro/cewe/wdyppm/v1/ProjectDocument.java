package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The document of a project (project.ppm): the article it is ordered as, its groups (pages) with
 * their planes and areas, and properties of the whole document such as its refinement or the
 * videos it links to. The subclass of each product names the root element and adds its own
 * attributes. The document is the lock of its changes: callers synchronize on it.
 */
public class ProjectDocument implements Iterable<Group>, ProjectResourceAccess {

    /**
     * Thrown when the document lacks what is asked for, e.g. an area id or a plane that it does not
     * have.
     */
    public static class ValidationException extends RuntimeException {
        public ValidationException(String message) {
            super(message);
        }
    }

    @Attribute
    private String articleId;

    /**
     * The last number that {@link #nextUUID()} handed out.
     */
    @Attribute
    private long uidCounter;

    @ElementList(entry = "group")
    protected List<Group> groups = new ArrayList<>();

    @ElementList(entry = "refinement")
    private List<PropertiesRefinement> refinements = new ArrayList<>();

    @ElementList(entry = "video")
    private List<PropertiesVideo> videos = new ArrayList<>();

    @ElementList(entry = "referencedcontent")
    private List<PropertiesReferencedContent> referencedContents = new ArrayList<>();

    /**
     * Copies the state of this class from src into dst, which the caller has just created.
     *
     * @return dst
     */
    protected static <T extends ProjectDocument> T createCopyInternal(ProjectDocument src, T dst) {
        synchronized (src) {
            dst.copyFrom(src);
        }
        return dst;
    }

    synchronized void copyFrom(ProjectDocument src) {
        articleId = src.articleId;
        uidCounter = src.uidCounter;
        groups = new ArrayList<>();
        for (Group g : src.groups) {
            groups.add(g.copy());
        }
        refinements = new ArrayList<>();
        for (PropertiesRefinement p : src.refinements) {
            refinements.add(p.copy());
        }
        videos = new ArrayList<>();
        for (PropertiesVideo p : src.videos) {
            videos.add(p.copy());
        }
        referencedContents = new ArrayList<>();
        for (PropertiesReferencedContent p : src.referencedContents) {
            referencedContents.add(p.copy());
        }
        link();
    }

    /**
     * Overwrites the state of this document with that of read.
     */
    public void set(ProjectDocument read) {
        synchronized (read) {
            copyFrom(read);
        }
    }

    /**
     * Hands the groups and areas their parents; documents read from XML come without.
     */
    private void link() {
        for (Group g : groups) {
            if (g.getParentDocument() != this) {
                g.setParentDocument(this);
            }
        }
    }

    // ---------------------------------------------------------------- article

    public synchronized String getArticleId() {
        return articleId;
    }

    public synchronized void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * @return the article id as a number
     * @throws NumberFormatException if the document has no numeric article id
     */
    public synchronized int getArticleIdAsInt() {
        return Integer.parseInt(articleId);
    }

    /**
     * @return a new id, unique within this document
     */
    public synchronized String nextUUID() {
        uidCounter++;
        return Long.toString(uidCounter, 36);
    }

    // ---------------------------------------------------------------- groups

    /**
     * @return the groups in document order
     */
    public synchronized List<Group> getGroups() {
        link();
        return Collections.unmodifiableList(new ArrayList<>(groups));
    }

    /**
     * Iterates over a snapshot of the groups in document order.
     */
    @Override
    public java.util.Iterator<Group> iterator() {
        return getGroups().iterator();
    }

    public synchronized boolean hasGroup(GroupId id) {
        for (Group g : groups) {
            if (g.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * @throws ValidationException if the document has no such group
     */
    public synchronized Group getGroup(GroupId id) {
        link();
        for (Group g : groups) {
            if (g.getId() == id) {
                return g;
            }
        }
        throw new ValidationException("no group " + id);
    }

    /**
     * Adds an empty group at the end, or returns the one the document has.
     */
    public synchronized Group addGroup(GroupId id) {
        if (hasGroup(id)) {
            return getGroup(id);
        }
        Group g = new Group(id);
        groups.add(g);
        g.setParentDocument(this);
        return g;
    }

    /**
     * Adds an empty group at the position of the document order, or returns the one the document
     * has where it stands.
     *
     * @param index the position, 0 for the first group
     */
    public synchronized Group addGroup(GroupId id, int index) {
        if (hasGroup(id)) {
            return getGroup(id);
        }
        Group g = new Group(id);
        groups.add(index, g);
        g.setParentDocument(this);
        return g;
    }

    /**
     * Removes the group with its areas.
     *
     * @return false if the document has no such group
     */
    public synchronized boolean removeGroup(GroupId id) {
        for (java.util.Iterator<Group> it = groups.iterator(); it.hasNext(); ) {
            if (it.next().getId() == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Lets areas be put in the layer of the group.
     */
    public synchronized void addSubGroup(GroupId group, SubGroupId layer) {
        getGroup(group).addSubGroup(layer);
    }

    /**
     * Sets the plane of the type of the group.
     */
    public synchronized void putPlane(GroupId group, PlaneType type, Plane plane) {
        getGroup(group).putPlane(type, plane);
    }

    public synchronized Plane getPlane(GroupId group, PlaneType type) {
        return getGroup(group).getPlane(type);
    }

    /**
     * @return a new rectangle with the inset of the plane
     */
    public synchronized RectF getPlaneBounds(GroupId group, PlaneType type) {
        return getPlane(group, type).getInset().asRectF();
    }

    // ---------------------------------------------------------------- areas

    /**
     * Adds an area on top of the layer, with a new id.
     */
    public synchronized Area addArea(GroupId group, SubGroupId layer, AreaType type) {
        return addArea(group, layer, nextUUID(), type);
    }

    /**
     * Adds an area on top of the layer.
     *
     * @throws ValidationException if the id is taken or the group has no such layer
     */
    public synchronized Area addArea(GroupId group, SubGroupId layer, String areaId, AreaType type) {
        if (findArea(areaId) != null) {
            throw new ValidationException("area id taken: " + areaId);
        }
        Group g = getGroup(group);
        if (!g.hasSubGroup(layer)) {
            throw new ValidationException("group " + group + " has no sub group " + layer);
        }
        Area a = new Area(areaId, type, layer, g.getMaxZ(layer) + 1);
        g.addArea(a);
        return a;
    }

    /**
     * @return a new area that belongs to no group, e.g. to render something in the area's place
     */
    public synchronized Area createDetachedArea(AreaType type, int z) {
        return new Area(nextUUID(), type, SubGroupId.USER(), z);
    }

    private Area findArea(String areaId) {
        link();
        for (Group g : groups) {
            Area a = g.findArea(areaId);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * @throws ValidationException if the document has no such area
     */
    public synchronized Area getArea(String areaId) {
        Area a = findArea(areaId);
        if (a == null) {
            throw new ValidationException("no area " + areaId);
        }
        return a;
    }

    /**
     * @return the number of areas in all groups
     */
    public synchronized int getAreaCount() {
        int n = 0;
        for (Group g : groups) {
            n += g.getSortedAreas().size();
        }
        return n;
    }

    public synchronized boolean hasArea(String areaId) {
        return findArea(areaId) != null;
    }

    /**
     * Removes the area.
     *
     * @throws ValidationException if the document has no such area
     */
    public synchronized void removeArea(String areaId) {
        for (Group g : groups) {
            if (g.removeArea(areaId)) {
                return;
            }
        }
        throw new ValidationException("no area " + areaId);
    }

    /**
     * @return the settings that the editor's bars work with for this document
     */
    public EditorSettings getEditorSettings() {
        return new EditorSettings(this);
    }

    // ---------------------------------------------------------------- properties

    @SuppressWarnings("unchecked")
    private <T> List<T> propertyList(Class<T> type) {
        if (type == PropertiesRefinement.class) {
            return (List<T>) refinements;
        } else if (type == PropertiesVideo.class) {
            return (List<T>) videos;
        } else if (type == PropertiesReferencedContent.class) {
            return (List<T>) referencedContents;
        }
        throw new IllegalArgumentException("no properties of type " + type.getName());
    }

    /**
     * @return the properties of the type, in the order they were added
     */
    public synchronized <T> List<T> getProperties(Class<T> type) {
        return new ArrayList<>(propertyList(type));
    }

    /**
     * @return the properties of the type with the key: the key of referenced content, the area set
     * meta of a video
     * @throws ValidationException if there are none
     */
    public synchronized <T> T getProperties(Class<T> type, String key) {
        for (T p : propertyList(type)) {
            String k = p instanceof PropertiesReferencedContent ? ((PropertiesReferencedContent) p).getKey()
                    : p instanceof PropertiesVideo ? ((PropertiesVideo) p).getAreaSetMeta() : null;
            if (key != null && key.equals(k)) {
                return p;
            }
        }
        throw new ValidationException("no " + type.getSimpleName() + " with key " + key);
    }

    public synchronized <T> void addProperties(T properties) {
        @SuppressWarnings("unchecked")
        List<T> list = propertyList((Class<T>) properties.getClass());
        list.add(properties);
    }

    public synchronized <T> boolean removeProperties(T properties) {
        return propertyList(properties.getClass()).remove(properties);
    }

    // ---------------------------------------------------------------- resources

    /**
     * @return the contents and masks of all areas, and the videos and their previews, each once
     */
    @Override
    public synchronized List<ResourceHolder> getResources() {
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (Group g : groups) {
            for (Area a : g.getSortedAreas()) {
                if (a.content != null && !a.content.isEmpty()) {
                    seen.add(a.content);
                }
                if (a.mask != null && !a.mask.isEmpty()) {
                    seen.add(a.mask);
                }
            }
        }
        for (PropertiesVideo v : videos) {
            if (v.getVideoURI() != null) {
                seen.add(v.getVideoURI().toJson());
            }
            if (v.getPreviewURI() != null) {
                seen.add(v.getPreviewURI().toJson());
            }
        }
        List<ResourceHolder> out = new ArrayList<>();
        for (String json : seen) {
            final std.datasource.abstractions.dao.Id id = AreaAbstraction.parseId(json);
            out.add(() -> id);
        }
        return out;
    }

    // ---------------------------------------------------------------- identity

    /**
     * Feeds the whole state into the calculator. Subclasses add their attributes after it.
     */
    public synchronized void hash(HashCalculator work) {
        work.update(articleId);
        for (Group g : groups) {
            g.hash(work);
        }
        for (PropertiesRefinement p : refinements) {
            work.update(p.describe());
        }
        for (PropertiesVideo p : videos) {
            work.update(p.describe());
        }
        for (PropertiesReferencedContent p : referencedContents) {
            work.update(p.describe());
        }
    }

    /**
     * Records what the document depends on: the article, and the contents of its areas.
     * Subclasses add their design styles or designs.
     */
    public synchronized void gatherDependencies(DTDependencies.CCWDependencies work) {
        if (articleId != null) {
            work.addArticles(articleId);
        }
        for (Group g : groups) {
            for (Area a : g.getSortedAreas()) {
                if (a.content != null && !a.content.isEmpty()) {
                    work.addContents(a.content);
                }
                if (a.mask != null && !a.mask.isEmpty()) {
                    work.addContents(a.mask);
                }
            }
        }
    }

    private List<String> describeProperties() {
        List<String> out = new ArrayList<>();
        for (PropertiesRefinement p : refinements) out.add(p.describe());
        for (PropertiesVideo p : videos) out.add(p.describe());
        for (PropertiesReferencedContent p : referencedContents) out.add(p.describe());
        return out;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProjectDocument)) return false;
        ProjectDocument d = (ProjectDocument) o;
        String myArticleId;
        List<Group> myGroups;
        List<String> myProperties;
        synchronized (this) {
            myArticleId = articleId;
            myGroups = new ArrayList<>(groups);
            myProperties = describeProperties();
        }
        String otherArticleId;
        List<Group> otherGroups;
        List<String> otherProperties;
        synchronized (d) {
            otherArticleId = d.articleId;
            otherGroups = new ArrayList<>(d.groups);
            otherProperties = d.describeProperties();
        }
        return java.util.Objects.equals(myArticleId, otherArticleId) && myGroups.equals(otherGroups)
                && myProperties.equals(otherProperties);
    }

    @Override
    public synchronized int hashCode() {
        return java.util.Objects.hash(articleId, groups, describeProperties());
    }
}
