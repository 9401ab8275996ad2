/*
 * Holds the shown width and height of an image as an immutable field; setValue returns a new
 * instance, and Dimension compares and hashes by both sides.
 */
package std.datasource.abstractions.dao;

/**
 * The size in pixels of an image as it is shown, that is after its rotation.
 */
public class DTPixelRotatedDimension extends ImmutableDataTransfer<DTPixelRotatedDimension.Dimension> {

    public static final class Dimension {
        private final int mWidth;
        private final int mHeight;

        public Dimension(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when both width and height match, so 3x4 differs from 4x3.
            return o instanceof Dimension && ((Dimension) o).mWidth == mWidth && ((Dimension) o).mHeight == mHeight;
        }

        @Override
        public int hashCode() {
            // Mixes both sides so that 3x4 hashes to 97 and 4x3 to 127, keeping swapped sizes
            // apart.
            return 31 * mWidth + mHeight;
        }

        @Override
        public String toString() {
            return mWidth + "x" + mHeight;
        }
    }

    public DTPixelRotatedDimension(Dimension value) {
        super(value);
    }

    @Override
    public DTPixelRotatedDimension setValue(Dimension newValue) {
        return new DTPixelRotatedDimension(newValue);
    }
}
