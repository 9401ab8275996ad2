/*
 * A mutable rectangle given by its four edges, with width and height derived as right minus left
 * and bottom minus top; equals and hashCode both look at the exact float values of all four edges.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

/**
 * A rectangle of the document, in tenths of a millimetre: the inset of a plane.
 */
public class Rect {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Rect() {
    }

    public Rect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    /**
     * @return true if the rectangle has no area
     */
    public boolean isEmpty() {
        // The >= checks make a zero-width or zero-height rectangle empty, and an inverted one as
        // well, e.g. left 10 and right 5.
        return left >= right || top >= bottom;
    }

    public void set(Rect other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    /**
     * @return a new rectangle with the same edges
     */
    public RectF asRectF() {
        // The edges are primitive floats, so later changes to this rectangle don't reach the
        // returned RectF.
        return new RectF(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Rect)) return false;
        Rect r = (Rect) o;
        // Uses exact float comparison with no tolerance, so edges that differ only by rounding
        // make the rectangles unequal.
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    @Override
    public int hashCode() {
        // Combines the bit patterns of the edges with multiplier 31, in the same edge order that
        // equals checks.
        int result = Float.floatToIntBits(left);
        result = 31 * result + Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(right);
        return 31 * result + Float.floatToIntBits(bottom);
    }

    @Override
    public String toString() {
        return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
