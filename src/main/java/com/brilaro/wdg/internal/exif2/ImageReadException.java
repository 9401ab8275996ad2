/*
 * Checked exception for failures while reading image data, built from a message and optionally a
 * cause.
 */
package com.brilaro.wdg.internal.exif2;

public class ImageReadException extends ImagingException {
    public ImageReadException(final String message) {
        super(message);
    }

    public ImageReadException(final String message, final Throwable cause) {
        super(message, cause);

    }
}
