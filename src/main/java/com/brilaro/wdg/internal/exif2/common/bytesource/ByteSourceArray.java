/*
 * Serves an in-memory byte array as image data; each getInputStream call starts a new stream at
 * the first byte.
 */
package com.brilaro.wdg.internal.exif2.common.bytesource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Image data held in a byte array.
 */
public class ByteSourceArray extends ByteSource {
    private final byte[] mBytes;

    public ByteSourceArray(byte[] bytes) {
        mBytes = bytes;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mBytes);
    }

    @Override
    public byte[] getAll() {
        // Returns the very array given to the constructor, not a copy, so writes to it change
        // later reads.
        return mBytes;
    }

    @Override
    public long getLength() {
        return mBytes.length;
    }

    @Override
    public String getDescription() {
        return mBytes.length + " byte array";
    }
}
