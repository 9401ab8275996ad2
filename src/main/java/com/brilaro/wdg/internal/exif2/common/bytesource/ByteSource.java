package com.brilaro.wdg.internal.exif2.common.bytesource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image data to be parsed, readable as a whole or as a stream.
 */
public abstract class ByteSource {
    public abstract InputStream getInputStream() throws IOException;

    public abstract byte[] getAll() throws IOException;

    public abstract long getLength() throws IOException;

    public abstract String getDescription();
}
