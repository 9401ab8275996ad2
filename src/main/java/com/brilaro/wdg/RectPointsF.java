package com.brilaro.wdg;

/**
 * The four corner points of a (possibly rotated) rectangle: x0, y0, x1, y1, x2, y2, x3, y3 in
 * {@link #points}, as filled by a projection of an area.
 */
public class RectPointsF {
    public final float[] points = new float[8];

    public void set(float[] src) {
        System.arraycopy(src, 0, points, 0, 8);
    }

    /**
     * Writes the axis-aligned bounding box of the four points into out.
     */
    public void getBounds(RectF out) {
        float l = points[0];
        float t = points[1];
        float r = points[0];
        float b = points[1];
        for (int i = 2; i < 8; i += 2) {
            l = Math.min(l, points[i]);
            r = Math.max(r, points[i]);
            t = Math.min(t, points[i + 1]);
            b = Math.max(b, points[i + 1]);
        }
        out.set(l, t, r, b);
    }

    /**
     * True if the bounding box of the four points overlaps rect.
     */
    public boolean intersects(RectF rect) {
        RectF bounds = new RectF();
        getBounds(bounds);
        return bounds.intersects(rect);
    }
}
