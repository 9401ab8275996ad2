package com.brilaro.wdg.ffmpeg;

/**
 * An input that can be repositioned and knows its size.
 */
public interface SeekableInput extends InputAbstraction {
    /**
     * Moves to offset relative to the end (whence -1), the start (0) or the current position (1);
     * returns the new position, or -1 on an error.
     */
    long seek(long offset, int whence);

    /**
     * The size in bytes, or -1 if unknown.
     */
    long filesize();
}
