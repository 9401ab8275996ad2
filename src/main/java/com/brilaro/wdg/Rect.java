/*
 * A mutable integer rectangle kept as four public edges; set, offset and offsetTo change it in
 * place, and width, height and isEmpty are derived from the edges without normalising them.
 */
package com.brilaro.wdg;

/**
 * A rectangle with integer coordinates; right and bottom are exclusive, as in android.graphics.Rect.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public Rect(Rect other) {
        set(other.left, other.top, other.right, other.bottom);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(Rect other) {
        set(other.left, other.top, other.right, other.bottom);
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public boolean isEmpty() {
        // A zero-width or inverted rectangle counts as empty, e.g. (5, 0, 5, 10) or (8, 0, 3, 10).
        return left >= right || top >= bottom;
    }

    /**
     * Moves the rectangle so that its top left corner is at (x, y), keeping its size.
     */
    public void offsetTo(int x, int y) {
        // right and bottom move first, while left and top still hold the old corner; e.g. (2, 3,
        // 12, 8) moved to (0, 0) gives right 12 + (0 - 2) = 10 and bottom 8 + (0 - 3) = 5.
        right += x - left;
        bottom += y - top;
        left = x;
        top = y;
    }

    public void offset(int dx, int dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    @Override
    public boolean equals(Object o) {
        // null is not a Rect, so equals(null) is false.
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) o;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    @Override
    public int hashCode() {
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public String toString() {
        return "Rect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
