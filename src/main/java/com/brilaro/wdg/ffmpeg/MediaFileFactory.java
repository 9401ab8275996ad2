package com.brilaro.wdg.ffmpeg;

import java.io.File;

/**
 * Creates the media tools for a file.
 */
public final class MediaFileFactory {
    private MediaFileFactory() {
    }

    /**
     * A recoder for the video file source.
     */
    public static VideoRecoder createVideoRecoder(File source) {
        return new VideoRecoder(source);
    }
}
