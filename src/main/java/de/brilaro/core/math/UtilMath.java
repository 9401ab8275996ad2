package de.brilaro.core.math;

/**
 * Geometry helpers.
 */
public final class UtilMath {

    private UtilMath() {
    }

    /**
     * The scale factor that makes a width x height box fit inside maxWidth x maxHeight, keeping its
     * aspect ratio: min(maxWidth / width, maxHeight / height). Below 1 it shrinks, above 1 it grows.
     */
    public static float fitInside(float width, float height, float maxWidth, float maxHeight) {
        return Math.min(maxWidth / width, maxHeight / height);
    }

    public static double fitInside(double width, double height, int maxWidth, int maxHeight) {
        return Math.min(maxWidth / width, maxHeight / height);
    }

    /**
     * Whether two rectangles, each possibly rotated, overlap. Each is given by its four corners as
     * x, y pairs in the order left-top, right-top, left-bottom, right-bottom (before rotation), so 8
     * floats. Rectangles that only touch do not collide. Uses the separating axis test: the
     * rectangles are apart exactly when their projections onto one of the edge normals don't
     * overlap.
     */
    public static boolean areRectsColliding(float[] a, float[] b) {
        return !hasSeparatingAxis(a, a, b) && !hasSeparatingAxis(b, a, b);
    }

    // corner indices in cyclic order: left-top, right-top, right-bottom, left-bottom
    private static final int[] CYCLE = {0, 1, 3, 2};

    private static boolean hasSeparatingAxis(float[] edgesOf, float[] a, float[] b) {
        for (int i = 0; i < 4; i++) {
            int p = CYCLE[i];
            int q = CYCLE[(i + 1) % 4];
            float ex = edgesOf[2 * q] - edgesOf[2 * p];
            float ey = edgesOf[2 * q + 1] - edgesOf[2 * p + 1];
            float nx = -ey;
            float ny = ex;
            if (nx == 0 && ny == 0) {
                continue;
            }
            float minA = Float.POSITIVE_INFINITY, maxA = Float.NEGATIVE_INFINITY;
            float minB = Float.POSITIVE_INFINITY, maxB = Float.NEGATIVE_INFINITY;
            for (int k = 0; k < 4; k++) {
                float pa = a[2 * k] * nx + a[2 * k + 1] * ny;
                float pb = b[2 * k] * nx + b[2 * k + 1] * ny;
                minA = Math.min(minA, pa);
                maxA = Math.max(maxA, pa);
                minB = Math.min(minB, pb);
                maxB = Math.max(maxB, pb);
            }
            if (maxA <= minB || maxB <= minA) {
                return true;
            }
        }
        return false;
    }
}
