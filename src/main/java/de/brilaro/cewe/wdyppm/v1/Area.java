package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An area of a group: a rectangle in tenths of a millimetre, turned by its rotation (degrees,
 * clockwise around its centre), in a layer of the group, with a content that its type decides.
 * The content is reached through the area's abstractions, views of the area such as
 * {@link AreaImage} for a photo; {@link #hasAbstraction(Class)} tells which an area offers.
 */
@Root(name = "area")
public class Area {

    private static final Map<AreaType, List<Class<?>>> ABSTRACTIONS = new EnumMap<>(AreaType.class);
    private static final Map<Class<?>, Function<Area, ?>> FACTORIES = new java.util.HashMap<>();

    static {
        ABSTRACTIONS.put(AreaType.Image, Arrays.asList(AreaImage.class, AreaBorder.class, AreaDecoration.class));
        ABSTRACTIONS.put(AreaType.Html, Arrays.asList(AreaHtml.class, AreaRefinement.class));
        ABSTRACTIONS.put(AreaType.SVG, Arrays.asList(AreaSVG.class, AreaBorder.class, AreaRefinement.class));
        ABSTRACTIONS.put(AreaType.SVGArtwork, Collections.singletonList(AreaSVGArtwork.class));
        ABSTRACTIONS.put(AreaType.ImageArtwork, Collections.singletonList(AreaImageArtwork.class));
        ABSTRACTIONS.put(AreaType.SVGCalendarium, Arrays.asList(AreaSVG.class, AreaSVGCalendarium.class));
        ABSTRACTIONS.put(AreaType.ProductionBackground, Collections.singletonList(AreaProductionBackground.class));
        ABSTRACTIONS.put(AreaType.Decoration, Collections.singletonList(AreaDecoration.class));
        ABSTRACTIONS.put(AreaType.Drawing, Collections.singletonList(AreaDrawing.class));
        ABSTRACTIONS.put(AreaType.HtmlWithAddress, Arrays.asList(AreaHtml.class, AreaHtmlWithAddress.class));
        FACTORIES.put(AreaImage.class, AreaImage::new);
        FACTORIES.put(AreaBorder.class, AreaBorder::new);
        FACTORIES.put(AreaHtml.class, AreaHtml::new);
        FACTORIES.put(AreaHtmlWithAddress.class, AreaHtmlWithAddress::new);
        FACTORIES.put(AreaRefinement.class, AreaRefinement::new);
        FACTORIES.put(AreaSVG.class, AreaSVG::new);
        FACTORIES.put(AreaSVGArtwork.class, AreaSVGArtwork::new);
        FACTORIES.put(AreaImageArtwork.class, AreaImageArtwork::new);
        FACTORIES.put(AreaProductionBackground.class, AreaProductionBackground::new);
        FACTORIES.put(AreaSVGCalendarium.class, AreaSVGCalendarium::new);
        FACTORIES.put(AreaDecoration.class, AreaDecoration::new);
        FACTORIES.put(AreaDrawing.class, AreaDrawing::new);
    }

    @Attribute
    private String id;

    @Attribute
    private String type;

    @Attribute
    private String subGroup;

    @Attribute
    private float left;

    @Attribute
    private float top;

    @Attribute
    private float width;

    @Attribute
    private float height;

    @Attribute
    private int rotation;

    @Attribute
    private int z;

    @Attribute
    private String visibility;

    /**
     * The content: the id (as JSON) of the photo, picture or vector graphic; stored as "file",
     * the attribute that the migrations of project files rewrite.
     */
    @Attribute(name = "file")
    String content;

    /**
     * The id (as JSON) of the mask of an artwork.
     */
    @Attribute
    String mask;

    /**
     * The id (as JSON) of the clip-art drawn over a photo.
     */
    @Attribute
    String clipartOverlay;

    /**
     * The 3x3 matrix that maps the content's pixels into the area, nine comma separated values
     * in row-major order; empty for identity.
     */
    @Attribute
    String matrix;

    /**
     * The HTML of a text.
     */
    @Attribute
    String markup;

    /**
     * Free settings of the content: the image effects, the border, background options, as
     * key=value pairs separated by ';'.
     */
    @Attribute
    String settings;

    @ElementList(entry = "marker")
    private List<Marker> markers = new ArrayList<>();

    private transient Group mParentGroup;

    public Area() {
    }

    Area(String id, AreaType type, SubGroupId subGroup, int z) {
        this.id = id;
        this.type = type.name();
        this.subGroup = subGroup.name();
        this.z = z;
    }

    void setParentGroup(Group group) {
        mParentGroup = group;
    }

    public String getId() {
        return id;
    }

    public AreaType getType() {
        return AreaType.valueOf(type);
    }

    public Group getParentGroup() {
        return mParentGroup;
    }

    public ProjectDocument getParentDocument() {
        return mParentGroup == null ? null : mParentGroup.getParentDocument();
    }

    public SubGroupId getSubGroupId() {
        return subGroup == null ? SubGroupId.USER() : SubGroupId.valueOf(subGroup);
    }

    public SubGroup getParentSubGroup() {
        return mParentGroup == null ? null : mParentGroup.getSubGroup(getSubGroupId());
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * @return the rotation in degrees, clockwise around the centre
     */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * @return the position of the area in the drawing order of its layer, higher on top
     */
    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    /**
     * Whether an area is drawn and printed.
     */
    public enum Visibility {
        VISIBLE,
        /** Kept in the document, e.g. for a later layout, but neither drawn nor printed. */
        HIDDEN
    }

    public Visibility getVisibility() {
        return visibility == null ? Visibility.VISIBLE : Visibility.valueOf(visibility);
    }

    public void setVisibility(Visibility v) {
        visibility = v == Visibility.VISIBLE ? null : v.name();
    }

    public boolean isVisible() {
        return getVisibility() == Visibility.VISIBLE;
    }

    /**
     * Places the area on the rectangle.
     */
    public void set(RectF r) {
        left = r.left;
        top = r.top;
        width = r.right - r.left;
        height = r.bottom - r.top;
    }

    /**
     * Writes the unrotated rectangle of the area into out.
     */
    public void get(RectF out) {
        out.set(left, top, left + width, top + height);
    }

    /**
     * Moves the area by (dx, dy).
     */
    public void move(float dx, float dy) {
        left += dx;
        top += dy;
    }

    /**
     * @return the unrotated rectangle of the area
     */
    public RectF getBounds() {
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * @return true if the area shows no content
     */
    public boolean isEmpty() {
        if (getType() == AreaType.Html) {
            return markup == null || markup.trim().isEmpty();
        }
        if (getType() == AreaType.HtmlWithAddress && markup != null && !markup.trim().isEmpty()) {
            return false;
        }
        return content == null || content.isEmpty();
    }

    public Markers getMarkers() {
        return new Markers(markers);
    }

    public Markers.Helper getMarkerHelper() {
        return new Markers.Helper(getMarkers());
    }

    /**
     * @return true if the area offers the abstraction
     */
    public boolean hasAbstraction(Class<?> abstraction) {
        List<Class<?>> offered = ABSTRACTIONS.get(getType());
        return offered != null && offered.contains(abstraction);
    }

    /**
     * @return the abstraction of this area
     * @throws IllegalArgumentException if the area does not offer it
     */
    public <T> T getAbstraction(Class<T> abstraction) {
        if (!hasAbstraction(abstraction)) {
            throw new IllegalArgumentException("area " + id + " of type " + type + " has no " + abstraction.getSimpleName());
        }
        return abstraction.cast(FACTORIES.get(abstraction).apply(this));
    }

    /**
     * @return the abstraction of this area, or null if it does not offer it
     */
    public <T> T getAbstractionOrNull(Class<T> abstraction) {
        return hasAbstraction(abstraction) ? getAbstraction(abstraction) : null;
    }

    String getSetting(String key) {
        return Settings.get(settings, key);
    }

    void setSetting(String key, String value) {
        settings = Settings.put(settings, key, value);
    }

    /**
     * Feeds what the area shows into the calculator: type, size, rotation, content and settings,
     * but not its position or id. Areas that look alike hash alike.
     */
    public void hashIntrinsic(HashCalculator work) {
        work.update(type);
        work.update(width + "x" + height + "@" + rotation);
        work.update(content);
        work.update(mask);
        work.update(clipartOverlay);
        work.update(matrix);
        work.update(markup);
        work.update(settings);
    }

    /**
     * Feeds the whole state of the area into the calculator.
     */
    public void hash(HashCalculator work) {
        work.update(id);
        work.update(subGroup);
        work.update(left + "," + top + "," + z + "," + visibility);
        hashIntrinsic(work);
        for (Marker m : markers) {
            work.update(m.namespace + "=" + m.value);
        }
    }

    /**
     * @return a copy of the area with the given id, belonging to no group yet
     */
    Area copy(String newId) {
        Area a = new Area();
        a.id = newId;
        a.type = type;
        a.subGroup = subGroup;
        a.left = left;
        a.top = top;
        a.width = width;
        a.height = height;
        a.rotation = rotation;
        a.z = z;
        a.visibility = visibility;
        a.content = content;
        a.mask = mask;
        a.clipartOverlay = clipartOverlay;
        a.matrix = matrix;
        a.markup = markup;
        a.settings = settings;
        for (Marker m : markers) {
            a.markers.add(new Marker(m.namespace, m.value));
        }
        return a;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Area)) return false;
        Area a = (Area) o;
        return java.util.Objects.equals(id, a.id) && java.util.Objects.equals(type, a.type)
                && java.util.Objects.equals(subGroup, a.subGroup) && left == a.left && top == a.top
                && width == a.width && height == a.height && rotation == a.rotation && z == a.z
                && java.util.Objects.equals(visibility, a.visibility) && java.util.Objects.equals(content, a.content)
                && java.util.Objects.equals(mask, a.mask) && java.util.Objects.equals(clipartOverlay, a.clipartOverlay)
                && java.util.Objects.equals(matrix, a.matrix)
                && java.util.Objects.equals(markup, a.markup) && java.util.Objects.equals(settings, a.settings)
                && markersAsStrings().equals(a.markersAsStrings());
    }

    private List<String> markersAsStrings() {
        List<String> out = new ArrayList<>();
        for (Marker m : markers) {
            out.add(m.namespace + "=" + m.value);
        }
        return out;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, type, subGroup, left, top, width, height, rotation, z, content, markup);
    }

    @Override
    public String toString() {
        return "Area(" + id + ", " + type + ", " + left + ", " + top + ", " + width + "x" + height + ")";
    }

    /**
     * The key=value;key=value encoding of the settings attribute.
     */
    static final class Settings {

        private Settings() {
        }

        static String get(String encoded, String key) {
            if (encoded == null) {
                return null;
            }
            for (String pair : encoded.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        static String put(String encoded, String key, String value) {
            StringBuilder sb = new StringBuilder();
            if (encoded != null) {
                for (String pair : encoded.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && !pair.substring(0, eq).equals(key)) {
                        if (sb.length() > 0) sb.append(';');
                        sb.append(pair);
                    }
                }
            }
            if (value != null) {
                if (sb.length() > 0) sb.append(';');
                sb.append(key).append('=').append(encode(value));
            }
            return sb.length() == 0 ? null : sb.toString();
        }

        private static String encode(String v) {
            return v.replace("%", "%25").replace(";", "%3B").replace("=", "%3D");
        }

        private static String decode(String v) {
            return v.replace("%3D", "=").replace("%3B", ";").replace("%25", "%");
        }
    }
}
