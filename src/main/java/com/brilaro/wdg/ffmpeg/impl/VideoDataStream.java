/*
 * Holds a video stream's frame size and rate as the native demuxer reports them; the getters
 * return these fields unchanged.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.ffmpeg.VideoStream;

/**
 * A video stream of a {@link VideoData}, created by the native demuxer.
 */
public class VideoDataStream extends DataStream implements VideoStream {
    protected int mWidth;
    protected int mHeight;
    protected float mFrameRate;

    /**
     * Index, duration and codec name go to DataStream, which keeps them for the shared stream
     * getters.
     */
    protected VideoDataStream(int index, float duration, String codecName, int width, int height, float frameRate) {
        super(index, duration, codecName);
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public float getFrameRate() {
        return mFrameRate;
    }
}
