package com.brilaro.wdg.internal.exif2.common;

import java.nio.ByteOrder;

/**
 * Base of the parsers of binary image formats: holds the byte order multi-byte values are read in.
 */
public abstract class BinaryFileParser {
    private ByteOrder mByteOrder = ByteOrder.BIG_ENDIAN;

    protected void setByteOrder(ByteOrder byteOrder) {
        mByteOrder = byteOrder;
    }

    public ByteOrder getByteOrder() {
        return mByteOrder;
    }
}
