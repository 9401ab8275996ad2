/*
 * Checked base exception for this package's imaging errors, with message and message-plus-cause
 * constructors.
 */
package com.brilaro.wdg.internal.exif2;

public class ImagingException extends Exception {
    public ImagingException(final String message) {
        super(message);

    }

    public ImagingException(final String message, final Throwable cause) {
        super(message, cause);

    }
}
