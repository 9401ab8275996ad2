package de.brilaro.cewe.applib.core.utils.graphics;

import android.graphics.RectF;

/**
 * Rectangle helpers.
 */
public final class UtilRect {

    private UtilRect() {
    }

    /**
     * @param points x and y of each point after another: x0, y0, x1, y1, ...
     * @return the smallest rectangle holding all points
     */
    public static RectF boundingBoxOf(float[] points) {
        if (points.length < 2) {
            throw new IllegalArgumentException("no point given");
        }
        final RectF box = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            box.union(points[i], points[i + 1]);
        }
        return box;
    }
}
