package com.brilaro.wdg.skia;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.ImageInfo;

import java.io.InputStream;

/**
 * Reads what is known of an image (size, orientation, EXIF) without decoding its pixels.
 */
public abstract class ImageDecoder {
    private static final String ANDROID_DECODER = "de.brilaro.wdg.android.AndroidImageDecoder";
    private static ImageDecoder sDefault;

    /**
     * The decoder of the platform: the AndroidImageDecoder wherever the Android classes are there.
     */
    public static synchronized ImageDecoder getDefault() {
        if (sDefault == null) {
            try {
                sDefault = (ImageDecoder) Class.forName(ANDROID_DECODER).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IllegalStateException("no image decoder for this platform", e);
            }
        }
        return sDefault;
    }

    /**
     * The image info of the image data in; the stream is read but not closed.
     */
    public ImageInfo decodeInfo(InputStream in) throws DecodingException {
        return decodeImageInfo(in);
    }

    protected abstract ImageInfo decodeImageInfo(InputStream in) throws DecodingException;
}
