package com.brilaro.wdg;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * The eight EXIF orientations: how a stored image must be turned (clockwise) and mirrored to show
 * upright.
 */
public enum ImageOrientation {
    NORMAL(ExifInterface.ORIENTATION_NORMAL, 0, false),
    FLIP_HORIZONTAL(ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0, true),
    ROTATE_180(ExifInterface.ORIENTATION_ROTATE_180, 180, false),
    FLIP_VERTICAL(ExifInterface.ORIENTATION_FLIP_VERTICAL, 180, true),
    TRANSPOSE(ExifInterface.ORIENTATION_TRANSPOSE, 90, true),
    ROTATE_90(ExifInterface.ORIENTATION_ROTATE_90, 90, false),
    TRANSVERSE(ExifInterface.ORIENTATION_TRANSVERSE, 270, true),
    ROTATE_270(ExifInterface.ORIENTATION_ROTATE_270, 270, false);

    private final int mExifValue;
    private final int mDegree;
    private final boolean mFlipped;

    ImageOrientation(int exifValue, int degree, boolean flipped) {
        mExifValue = exifValue;
        mDegree = degree;
        mFlipped = flipped;
    }

    /**
     * Clockwise rotation in degrees: 0, 90, 180 or 270.
     */
    public int getDegree() {
        return mDegree;
    }

    public boolean isFlipped() {
        return mFlipped;
    }

    public int getExifValue() {
        return mExifValue;
    }

    /**
     * The orientation for an EXIF Orientation value; unknown or missing values mean NORMAL.
     */
    public static ImageOrientation fromExif(int exifValue) {
        for (ImageOrientation o : values()) {
            if (o.mExifValue == exifValue) {
                return o;
            }
        }
        return NORMAL;
    }

    /**
     * Reads the EXIF Orientation tag from the image data; the stream is read but not closed. An
     * image without EXIF data gives NORMAL.
     */
    public static ImageOrientation decodeFromStream(InputStream in) throws IOException {
        ExifInterface exif = new ExifInterface(in);
        return fromExif(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    }
}
