package com.brilaro.wdg;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Pixel layouts of bitmaps. PM_RGBA_8888 is premultiplied RGBA in memory order, N32 the platform's
 * native 32 bit layout, N8 and GRAY8 one byte per pixel (alpha resp. grey).
 */
public enum PixelFormat {
    PM_RGBA_8888(32),
    N32(32),
    N8(8),
    GRAY8(8);

    /**
     * The 32 bit formats whose byte order filters can rely on for either endianness.
     */
    public static final Set<PixelFormat> DEFAULT_BI_ENDIAN = Collections.unmodifiableSet(EnumSet.of(PM_RGBA_8888, N32));
    public static final Set<PixelFormat> ALL = Collections.unmodifiableSet(EnumSet.allOf(PixelFormat.class));

    private final int mBitsPerPixel;

    PixelFormat(int bitsPerPixel) {
        mBitsPerPixel = bitsPerPixel;
    }

    public int getBitsPerPixel() {
        return mBitsPerPixel;
    }
}
