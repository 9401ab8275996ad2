package de.brilaro.cewe.prints.model;

/**
 * How a photo is fitted to its print format.
 */
public enum PrintAspectRatio {
    /** The print has the exact sides of its format; the photo is cropped to them. */
    CLASSIC,
    /** The print has the height of its format and the width that keeps the photo's own aspect ratio. */
    ORIGINAL
}
