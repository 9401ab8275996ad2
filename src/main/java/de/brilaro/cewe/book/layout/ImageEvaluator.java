/*
 * Builds layout meta for photos that are not searched for areas of interest. unevaluated reads the
 * photo's shown size through the graphics library and wraps it in a WholeImage. A WholeImage
 * serves both as the meta and as its single area, a rectangle from the origin to width and height,
 * so every value it returns is derived from those two numbers. It reports no areas of interest.
 */
package de.brilaro.cewe.book.layout;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.core.log.Log;

import std.Result;
import std.datasource.AccessId;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * Makes the layout meta of photos.
 */
public final class ImageEvaluator {

    private ImageEvaluator() {
    }

    /**
     * The meta of a photo that is not searched for areas of interest: its area is the whole photo
     * as it is shown (rotation applied).
     *
     * @return null if the photo's size can't be read
     */
    public static ImageMeta unevaluated(AccessId src, Id photo) {
        // A failed size read is logged and gives null, not an exception, so callers must handle a
        // missing meta.
        Result<Dimension, ?> size = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), src, photo, VFS.getCache(), false);
        if (!size.isOk()) {
            Log.w(ImageEvaluator.class, "no size for " + photo);
            return null;
        }
        Dimension d = size.get();
        // Rejecting a zero or negative side here keeps WholeImage.aspect from dividing by zero; a
        // size of 0×600, for example, returns null.
        if (d.getWidth() <= 0 || d.getHeight() <= 0) {
            return null;
        }
        return new WholeImage(d.getWidth(), d.getHeight());
    }

    private static final class WholeImage implements ImageMeta, ImageMeta.Area {
        private final int mWidth;
        private final int mHeight;

        WholeImage(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public ImageMeta.Area getArea() {
            // Being its own area, the meta hands back the same object for the whole photo.
            return this;
        }

        @Override
        public int getNumberOfInterestingAreas() {
            return 0;
        }

        @Override
        public ImageMeta.AreaOfInterest getAreaOfInterest(int per_aoi_index) {
            // With no areas of interest, every index is out of range, which matches the count of 0
            // above.
            throw new IndexOutOfBoundsException("no area of interest " + per_aoi_index);
        }

        @Override
        public ImageMeta.Area getAreaOfInterest() {
            return null;
        }

        @Override
        public int x() {
            return 0;
        }

        @Override
        public int y() {
            return 0;
        }

        @Override
        public int x2() {
            return mWidth;
        }

        @Override
        public int y2() {
            return mHeight;
        }

        @Override
        public int width() {
            return mWidth;
        }

        @Override
        public int height() {
            return mHeight;
        }

        @Override
        public int midx() {
            // Integer halves round down: a width of 1001 gives midx 500.
            return mWidth / 2;
        }

        @Override
        public int midy() {
            return mHeight / 2;
        }

        @Override
        public float aspect() {
            // For example, 4000×3000 gives about 1.333; height is above 0 because unevaluated
            // checks it.
            return ((float) mWidth) / mHeight;
        }
    }
}
