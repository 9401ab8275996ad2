package com.brilaro.wdg.ffmpeg;

/**
 * One stream (video, audio, subtitles...) of a media file.
 */
public interface DataStream {
    /**
     * The index of the stream in its file.
     */
    int getIndex();

    /**
     * The duration in seconds.
     */
    float getDuration();

    String getCodecName();
}
