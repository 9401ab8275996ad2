/*
 * Base for metadata parsers: the byte array entry point wraps the bytes in a ByteSourceArray and
 * passes them to the abstract ByteSource version, which subclasses implement. isStrict reads an
 * optional "STRICT" flag from the same params map.
 */
package com.brilaro.wdg.internal.exif2;

import com.brilaro.wdg.internal.exif2.common.BinaryFileParser;
import com.brilaro.wdg.internal.exif2.common.IImageMetadata;
import com.brilaro.wdg.internal.exif2.common.bytesource.ByteSource;
import com.brilaro.wdg.internal.exif2.common.bytesource.ByteSourceArray;

import java.io.IOException;
import java.util.Map;

public abstract class ImageParser extends BinaryFileParser {
    /**
     * Final, so subclasses always go through the ByteSource overload and only have to implement
     * that one.
     */
    public final IImageMetadata getMetadata(byte bytes[],
                                              Map<String, Object> params) throws ImageReadException, IOException {
        return getMetadata(new ByteSourceArray(bytes), params);
    }

    public abstract IImageMetadata getMetadata(ByteSource byteSource,
                                               Map<String, Object> params) throws ImageReadException, IOException;


    /**
     * A null map or a missing key means false; the value is cast to Boolean, so a non-Boolean
     * throws ClassCastException and a key mapped to null throws NullPointerException on unboxing.
     */
    public static boolean isStrict(Map<String, Object> params) {
        if (params != null && params.containsKey("STRICT")) {
            Object value = params.get("STRICT");
            return (Boolean) value;
        }
        return false;
    }
}
