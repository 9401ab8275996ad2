package com.brilaro.wdg.ffmpeg;

import java.nio.ByteBuffer;

/**
 * Where the native demuxer reads media data from.
 */
public interface InputAbstraction {
    /**
     * Reads up to dst.remaining() bytes into dst; returns the number read, or -1 at the end or on
     * an error.
     */
    int read(ByteBuffer dst);
}
