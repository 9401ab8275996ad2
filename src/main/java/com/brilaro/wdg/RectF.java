package com.brilaro.wdg;

/**
 * A rectangle with float coordinates, as android.graphics.RectF.
 */
public class RectF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectF() {
    }

    public RectF(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public RectF(RectF other) {
        set(other);
    }

    public RectF(Rect other) {
        set(other.left, other.top, other.right, other.bottom);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(RectF other) {
        set(other.left, other.top, other.right, other.bottom);
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    public float centerX() {
        return (left + right) * 0.5f;
    }

    public float centerY() {
        return (top + bottom) * 0.5f;
    }

    public boolean isEmpty() {
        return left >= right || top >= bottom;
    }

    public void offset(float dx, float dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * Shrinks the rectangle by dx on the left and right and by dy on the top and bottom; negative
     * values grow it.
     */
    public void inset(float dx, float dy) {
        left += dx;
        top += dy;
        right -= dx;
        bottom -= dy;
    }

    public void offsetTo(float x, float y) {
        right += x - left;
        bottom += y - top;
        left = x;
        top = y;
    }

    /**
     * True if (x, y) lies inside; left and top are inclusive, right and bottom exclusive.
     */
    public boolean contains(float x, float y) {
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * True if both rectangles are non-empty and overlap; neither is changed.
     */
    public boolean intersects(RectF r) {
        return left < right && top < bottom && r.left < r.right && r.top < r.bottom
                && left < r.right && r.left < right && top < r.bottom && r.top < bottom;
    }

    /**
     * If r overlaps this rectangle, this becomes the overlap and true is returned; otherwise this
     * stays unchanged and false is returned.
     */
    public boolean intersect(RectF r) {
        if (!intersects(r)) {
            return false;
        }
        set(Math.max(left, r.left), Math.max(top, r.top), Math.min(right, r.right), Math.min(bottom, r.bottom));
        return true;
    }

    /**
     * Grows this rectangle to enclose r; an empty r changes nothing, an empty this becomes r.
     */
    public void union(RectF r) {
        if (r.left >= r.right || r.top >= r.bottom) {
            return;
        }
        if (isEmpty()) {
            set(r);
            return;
        }
        set(Math.min(left, r.left), Math.min(top, r.top), Math.max(right, r.right), Math.max(bottom, r.bottom));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RectF)) {
            return false;
        }
        RectF r = (RectF) o;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    @Override
    public int hashCode() {
        return ((Float.floatToIntBits(left) * 31 + Float.floatToIntBits(top)) * 31
                + Float.floatToIntBits(right)) * 31 + Float.floatToIntBits(bottom);
    }

    @Override
    public String toString() {
        return "RectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
