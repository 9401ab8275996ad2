package com.brilaro.wdg;

/**
 * An immutable width and height in pixels.
 */
public final class Dimension {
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

    /**
     * True if the bitmap exists and has exactly this size; a null bitmap never matches.
     */
    public boolean matches(IBitmap bitmap) {
        return bitmap != null && bitmap.getWidth() == mWidth && bitmap.getHeight() == mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Dimension)) {
            return false;
        }
        Dimension other = (Dimension) o;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
