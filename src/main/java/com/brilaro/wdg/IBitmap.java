package com.brilaro.wdg;

import java.nio.ByteBuffer;

/**
 * A bitmap of a graphics backend.
 */
public interface IBitmap extends IDestroyable {
    int getWidth();

    int getHeight();

    PixelFormat getPixelFormat();

    IGraphics getGraphics();

    /**
     * Fills every pixel with the given ARGB colour.
     */
    void eraseColor(int color);

    /**
     * Gives the pixels as a buffer in the bitmap's pixel format, row after row. Changes to the
     * buffer reach the bitmap with unlockData, which must follow every lockData.
     */
    ByteBuffer lockData();

    void unlockData();
}
