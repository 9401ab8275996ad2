package com.brilaro.wdg;

import java.util.EnumSet;

/**
 * How an image of one size is scaled to a target: the operation with its target width and height.
 * A target side of Integer.MAX_VALUE is free: only the other side decides, so the aspect ratio is
 * kept. Scaled sizes are rounded and never below 1 pixel.
 */
public final class Scale {

    public enum ScaleOperation {
        /** keeps the size */
        SCALE_NONE,
        /** largest size that fits inside the target, keeping the aspect ratio */
        SCALE_FIT_INSIDE,
        /** smallest size that covers the target, keeping the aspect ratio */
        SCALE_FIT_OUTSIDE,
        /** exactly the target size, aspect ratio ignored */
        SCALE_STRETCH,
        /** the height of the target, keeping the aspect ratio */
        SCALE_MATCH_HEIGHT,
        /** the shorter edge becomes the target width */
        SCALE_SHORTEST_EDGE,
        /** at most target width (a pixel count) pixels, keeping the aspect ratio */
        SCALE_MAX_QUADRATIC
    }

    /**
     * A matrix that draws the source into the target, and the part of the source (in source
     * coordinates) that lands inside the target.
     */
    public static final class MatrixAndRect {
        public final IMatrix matrix;
        public final RectF rect;

        public MatrixAndRect(IMatrix matrix, RectF rect) {
            this.matrix = matrix;
            this.rect = rect;
        }
    }

    private static final Scale NONE = new Scale(ScaleOperation.SCALE_NONE, 0, 0, true);

    private final ScaleOperation mOperation;
    private final double mWidth;
    private final double mHeight;
    private final boolean mAllowUpscale;

    /**
     * @param allowUpscale false caps the scale factor at 1, so images are only shrunk
     */
    public Scale(ScaleOperation operation, double width, double height, boolean allowUpscale) {
        mOperation = operation;
        mWidth = width;
        mHeight = height;
        mAllowUpscale = allowUpscale;
    }

    public static Scale none() {
        return NONE;
    }

    public static Scale scaleToFitInside(int width, int height) {
        return new Scale(ScaleOperation.SCALE_FIT_INSIDE, width, height, true);
    }

    public static Scale scaleToFitOutside(int width, int height) {
        return new Scale(ScaleOperation.SCALE_FIT_OUTSIDE, width, height, true);
    }

    public static Scale scaleToMatchHeight(int height) {
        return new Scale(ScaleOperation.SCALE_MATCH_HEIGHT, Integer.MAX_VALUE, height, true);
    }

    public static Scale scaleShortestEdgeTo(double edge) {
        return new Scale(ScaleOperation.SCALE_SHORTEST_EDGE, edge, edge, true);
    }

    /**
     * Shrinks to at most maxPixels pixels; smaller images keep their size.
     */
    public static Scale maxQuadratic(long maxPixels) {
        return new Scale(ScaleOperation.SCALE_MAX_QUADRATIC, maxPixels, maxPixels, false);
    }

    public ScaleOperation getOperation() {
        return mOperation;
    }

    private static boolean isFree(double side) {
        return side >= Integer.MAX_VALUE;
    }

    /**
     * The horizontal and vertical factors that turn src into the scaled size.
     */
    private double[] factors(double sw, double sh) {
        double fx;
        double fy;
        switch (mOperation) {
            case SCALE_NONE:
                fx = fy = 1;
                break;
            case SCALE_FIT_INSIDE:
                fx = fy = Math.min(isFree(mWidth) ? Double.MAX_VALUE : mWidth / sw,
                        isFree(mHeight) ? Double.MAX_VALUE : mHeight / sh);
                break;
            case SCALE_FIT_OUTSIDE:
                fx = fy = Math.max(isFree(mWidth) ? 0 : mWidth / sw, isFree(mHeight) ? 0 : mHeight / sh);
                break;
            case SCALE_STRETCH:
                if (isFree(mWidth)) {
                    fx = fy = mHeight / sh;
                } else if (isFree(mHeight)) {
                    fx = fy = mWidth / sw;
                } else {
                    fx = mWidth / sw;
                    fy = mHeight / sh;
                }
                break;
            case SCALE_MATCH_HEIGHT:
                fx = fy = mHeight / sh;
                break;
            case SCALE_SHORTEST_EDGE:
                fx = fy = mWidth / Math.min(sw, sh);
                break;
            case SCALE_MAX_QUADRATIC:
                fx = fy = Math.sqrt(mWidth / (sw * sh));
                break;
            default:
                throw new IllegalStateException("unknown operation " + mOperation);
        }
        if (!mAllowUpscale) {
            fx = Math.min(fx, 1);
            fy = Math.min(fy, 1);
        }
        return new double[]{fx, fy};
    }

    /**
     * The size src has after scaling.
     */
    public Dimension apply(Dimension src) {
        if (mOperation == ScaleOperation.SCALE_NONE) {
            return src;
        }
        double[] f = factors(src.getWidth(), src.getHeight());
        return new Dimension((int) Math.max(1, Math.round(src.getWidth() * f[0])),
                (int) Math.max(1, Math.round(src.getHeight() * f[1])));
    }

    private static float anchor(EnumSet<Gravity> gravity, boolean horizontal, float size) {
        return Gravity.offset(gravity, horizontal, size, 0);
    }

    /**
     * Sets out to the matrix that draws src, scaled, into a frame of size dst, so that the point of
     * src given by srcGravity lands on the point of dst given by dstGravity. outRect receives the
     * part of src that lies inside dst, in source coordinates.
     */
    public void applicationMatrix(IMatrix out, RectF outRect, Dimension src, EnumSet<Gravity> srcGravity,
                                  Dimension dst, EnumSet<Gravity> dstGravity) {
        Dimension scaled = apply(src);
        float sx = scaled.getWidth() / (float) src.getWidth();
        float sy = scaled.getHeight() / (float) src.getHeight();
        float tx = anchor(dstGravity, true, dst.getWidth()) - anchor(srcGravity, true, scaled.getWidth());
        float ty = anchor(dstGravity, false, dst.getHeight()) - anchor(srcGravity, false, scaled.getHeight());
        out.reset();
        out.setScale(sx, sy);
        out.postTranslate(tx, ty);

        float left = Math.max(0, -tx / sx);
        float top = Math.max(0, -ty / sy);
        float right = Math.min(src.getWidth(), (dst.getWidth() - tx) / sx);
        float bottom = Math.min(src.getHeight(), (dst.getHeight() - ty) / sy);
        outRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    /**
     * As {@link #applicationMatrix(IMatrix, RectF, Dimension, EnumSet, Dimension, EnumSet)}, with a
     * new matrix of g.
     */
    public MatrixAndRect applicationMatrix(IGraphics g, Dimension src, EnumSet<Gravity> srcGravity, Dimension dst,
                                           EnumSet<Gravity> dstGravity) {
        IMatrix m = g.createMatrix();
        RectF r = new RectF();
        applicationMatrix(m, r, src, srcGravity, dst, dstGravity);
        return new MatrixAndRect(m, r);
    }

    /**
     * Sets out to the part of src that, scaled, fills this scale's target size, placed by gravity.
     * E.g. fit-outside to 100 x 100 of a 400 x 200 source at the centre gives (100, 0, 300, 200).
     * Without a fixed target on both sides the whole source is used.
     */
    public void calculateSrcRect(Dimension src, EnumSet<Gravity> gravity, Rect out) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        if (mOperation == ScaleOperation.SCALE_NONE || isFree(mWidth) || isFree(mHeight)
                || mWidth <= 0 || mHeight <= 0) {
            out.set(0, 0, sw, sh);
            return;
        }
        double[] f = factors(sw, sh);
        int w = (int) Math.min(sw, Math.round(mWidth / f[0]));
        int h = (int) Math.min(sh, Math.round(mHeight / f[1]));
        int left = Math.round(Gravity.offset(gravity, true, sw, w));
        int top = Math.round(Gravity.offset(gravity, false, sh, h));
        out.set(left, top, left + w, top + h);
    }

    @Override
    public String toString() {
        return "Scale{" + mOperation + ", " + mWidth + " x " + mHeight + (mAllowUpscale ? "" : ", no upscale") + "}";
    }
}
