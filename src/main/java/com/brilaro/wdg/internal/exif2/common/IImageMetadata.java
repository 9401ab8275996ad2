package com.brilaro.wdg.internal.exif2.common;

/**
 * The metadata a parser read from an image.
 */
public interface IImageMetadata {
    /**
     * A readable listing of the metadata, each line starting with prefix.
     */
    String toString(String prefix);
}
