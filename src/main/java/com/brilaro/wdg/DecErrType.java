package com.brilaro.wdg;

/**
 * Why decoding a bitmap failed.
 */
public enum DecErrType {
    /** the data source could not deliver the image */
    DataSource,
    /** reading the image data failed */
    Io,
    /** the data is no image the decoder understands */
    Format,
    /** the decode task failed or was cancelled */
    Executor,
    /** there is not enough memory for the bitmap */
    OutOfMemory
}
