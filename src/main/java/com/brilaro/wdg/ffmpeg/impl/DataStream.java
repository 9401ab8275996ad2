package com.brilaro.wdg.ffmpeg.impl;

/**
 * A stream of a {@link VideoData}, created by the native demuxer, which fills the fields.
 */
public class DataStream implements com.brilaro.wdg.ffmpeg.DataStream {
    protected int mIndex;
    protected float mDuration;
    protected String mCodecName;
    /**
     * The file the stream belongs to, kept so the file outlives its streams.
     */
    private VideoData mBackRef;

    protected DataStream(int index, float duration, String codecName) {
        mIndex = index;
        mDuration = duration;
        mCodecName = codecName;
    }

    void setBackRef(VideoData file) {
        mBackRef = file;
    }

    public VideoData getFile() {
        return mBackRef;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    @Override
    public String getCodecName() {
        return mCodecName;
    }
}
