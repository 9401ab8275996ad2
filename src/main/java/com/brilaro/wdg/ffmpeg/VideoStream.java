package com.brilaro.wdg.ffmpeg;

/**
 * A video stream: its frame size and rate.
 */
public interface VideoStream extends DataStream {
    int getWidth();

    int getHeight();

    float getFrameRate();
}
