package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * A rectangle of a group that the product defines: a page's cut line, its bleed or its safe
 * margin (see {@link PlaneType}), in tenths of a millimetre.
 */
@Root(name = "plane")
public class Plane {

    @Attribute
    private String type;

    @Attribute
    private float left;

    @Attribute
    private float top;

    @Attribute
    private float right;

    @Attribute
    private float bottom;

    public Plane() {
    }

    /**
     * A plane with the given inset; its type is given when it is put into a group.
     */
    public Plane(RectF inset) {
        left = inset.left;
        top = inset.top;
        right = inset.right;
        bottom = inset.bottom;
    }

    Plane(PlaneType type, Plane from) {
        this.type = type.name();
        left = from.left;
        top = from.top;
        right = from.right;
        bottom = from.bottom;
    }

    /**
     * @return the type of the plane
     */
    public PlaneType getId() {
        return type == null ? null : PlaneType.valueOf(type);
    }

    /**
     * @return true if the plane's type has the category
     */
    public boolean hasCategory(PlaneCategory category) {
        PlaneType t = getId();
        return t != null && t.is(category);
    }

    /**
     * @return a copy of the plane's rectangle
     */
    public Rect getInset() {
        return new Rect(left, top, right, bottom);
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    void hash(de.brilaro.core.lang.HashCalculator work) {
        work.update(type);
        work.update(left + "," + top + "," + right + "," + bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Plane)) return false;
        Plane p = (Plane) o;
        return java.util.Objects.equals(type, p.type) && getInset().equals(p.getInset());
    }

    @Override
    public int hashCode() {
        return 31 * java.util.Objects.hashCode(type) + getInset().hashCode();
    }
}
