package com.brilaro.wdg;

/**
 * What is known of an image without decoding its pixels: its stored size, its orientation and its
 * EXIF data.
 */
public class ImageInfo {
    private final Dimension mSize;
    private final ImageOrientation mOrientation;
    private final MetaTags.IExifRead mExif;

    public ImageInfo(int width, int height) {
        this(new Dimension(width, height), ImageOrientation.NORMAL);
    }

    public ImageInfo(Dimension size, ImageOrientation orientation) {
        this(size, orientation, null);
    }

    /**
     * A null orientation means NORMAL; exif may be null.
     */
    public ImageInfo(Dimension size, ImageOrientation orientation, MetaTags.IExifRead exif) {
        mSize = size;
        mOrientation = orientation == null ? ImageOrientation.NORMAL : orientation;
        mExif = exif;
    }

    /**
     * The size as stored, before the orientation is applied.
     */
    public Dimension getSize() {
        return mSize;
    }

    public Dimension getUnrotatedSize() {
        return mSize;
    }

    /**
     * The size as shown: width and height swapped for 90 and 270 degrees.
     */
    public Dimension getRotatedSize() {
        if (mOrientation.getDegree() % 180 != 0) {
            return new Dimension(mSize.getHeight(), mSize.getWidth());
        }
        return mSize;
    }

    public ImageOrientation getOrientation() {
        return mOrientation;
    }

    /**
     * The EXIF data, or null if the image has none or it was not read.
     */
    public MetaTags.IExifRead getExif() {
        return mExif;
    }

    @Override
    public String toString() {
        return "ImageInfo{size=" + mSize + ", orientation=" + mOrientation + "}";
    }
}
