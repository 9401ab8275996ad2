/*
 * STAND-IN for the FFmpeg based transcoder, a native engine that is not rebuilt here. It offers
 * only the pass-through codecs in an MP4 container: recoding keeps the source's streams as they
 * are and writes them to the destination unchanged.
 */
package com.brilaro.wdg.ffmpeg;

import de.brilaro.core.lang.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Transcodes a video file into another codec and container.
 */
public class VideoRecoder {

    /**
     * Sorts codecs into audio and video. Each Codec carries exactly one type.
     */
    public enum CodecType {
        Audio, Video
    }

    /**
     * Of these codecs, getCodecs offers only the two pass-through ones, so recodeVideo rejects
     * H264, MPEG4 and AAC.
     */
    public enum Codec {
        H264(CodecType.Video),
        MPEG4(CodecType.Video),
        PassthroughVideo(CodecType.Video),
        AAC(CodecType.Audio),
        PassthroughAudio(CodecType.Audio);

        private final CodecType mType;

        Codec(CodecType type) {
            mType = type;
        }

        public CodecType getType() {
            return mType;
        }
    }

    public enum MediaContainerFormat {
        MP4
    }

    /**
     * The settings of one recoding; built by {@link VideoCodecOptionsBuilder}.
     */
    public static final class VideoCodecOptions {
        /**
         * Copied from the builder when build() runs, so later setter calls do not change options
         * that were already built.
         */
        private final Codec mAudioCodec;
        private final Codec mVideoCodec;
        private final MediaContainerFormat mContainer;
        private final int mMinimumBitrate;
        private final int mAverageBitrate;
        private final int mMaximumBitrate;
        private final int mFramesPerSecond;
        private final int mMaxFrameWidth;
        private final int mMaxFrameHeight;

        private VideoCodecOptions(VideoCodecOptionsBuilder b) {
            mAudioCodec = b.mAudioCodec;
            mVideoCodec = b.mVideoCodec;
            mContainer = b.mContainer;
            mMinimumBitrate = b.mMinimumBitrate;
            mAverageBitrate = b.mAverageBitrate;
            mMaximumBitrate = b.mMaximumBitrate;
            mFramesPerSecond = b.mFramesPerSecond;
            mMaxFrameWidth = b.mMaxFrameWidth;
            mMaxFrameHeight = b.mMaxFrameHeight;
        }

        public Codec getAudioCodec() {
            return mAudioCodec;
        }

        public Codec getVideoCodec() {
            return mVideoCodec;
        }

        public MediaContainerFormat getContainer() {
            return mContainer;
        }

        /** bits per second */
        public int getMinimumBitrate() {
            return mMinimumBitrate;
        }

        public int getAverageBitrate() {
            return mAverageBitrate;
        }

        public int getMaximumBitrate() {
            return mMaximumBitrate;
        }

        public int getFramesPerSecond() {
            return mFramesPerSecond;
        }

        public int getMaxFrameWidth() {
            return mMaxFrameWidth;
        }

        public int getMaxFrameHeight() {
            return mMaxFrameHeight;
        }
    }

    /**
     * Defaults are pass-through audio and video in MP4, 30 frames per second, no frame size limit
     * (Integer.MAX_VALUE) and bitrates of 0. Setters accept any value unchecked and return the
     * builder, so calls can be chained.
     */
    public static final class VideoCodecOptionsBuilder {
        private Codec mAudioCodec = Codec.PassthroughAudio;
        private Codec mVideoCodec = Codec.PassthroughVideo;
        private MediaContainerFormat mContainer = MediaContainerFormat.MP4;
        private int mMinimumBitrate;
        private int mAverageBitrate;
        private int mMaximumBitrate;
        private int mFramesPerSecond = 30;
        private int mMaxFrameWidth = Integer.MAX_VALUE;
        private int mMaxFrameHeight = Integer.MAX_VALUE;

        public VideoCodecOptionsBuilder setAudioCodec(Codec codec) {
            mAudioCodec = codec;
            return this;
        }

        public VideoCodecOptionsBuilder setVideoCodec(Codec codec) {
            mVideoCodec = codec;
            return this;
        }

        public VideoCodecOptionsBuilder setContainer(MediaContainerFormat container) {
            mContainer = container;
            return this;
        }

        public VideoCodecOptionsBuilder setMinimumBitrate(int bitsPerSecond) {
            mMinimumBitrate = bitsPerSecond;
            return this;
        }

        public VideoCodecOptionsBuilder setAverageBitrate(int bitsPerSecond) {
            mAverageBitrate = bitsPerSecond;
            return this;
        }

        public VideoCodecOptionsBuilder setMaximumBitrate(int bitsPerSecond) {
            mMaximumBitrate = bitsPerSecond;
            return this;
        }

        public VideoCodecOptionsBuilder setFramesPerSecond(int fps) {
            mFramesPerSecond = fps;
            return this;
        }

        public VideoCodecOptionsBuilder setMaxFrameWidth(int width) {
            mMaxFrameWidth = width;
            return this;
        }

        public VideoCodecOptionsBuilder setMaxFrameHeight(int height) {
            mMaxFrameHeight = height;
            return this;
        }

        public VideoCodecOptions build() {
            return new VideoCodecOptions(this);
        }
    }

    /**
     * The file given at creation, shown by toString. recodeVideo reads from its src argument.
     */
    private final File mSource;

    VideoRecoder(File source) {
        mSource = source;
    }

    /**
     * The codecs this recoder can write.
     */
    public Set<Codec> getCodecs() {
        // Builds a new unmodifiable set on each call, holding PassthroughAudio and
        // PassthroughVideo.
        return Collections.unmodifiableSet(EnumSet.of(Codec.PassthroughAudio, Codec.PassthroughVideo));
    }

    /**
     * The containers a codec can be written into; empty for codecs this recoder cannot write.
     */
    public Set<MediaContainerFormat> getContainers(Codec codec) {
        // For example, PassthroughVideo gives {MP4}, while H264 gives an empty set.
        if (getCodecs().contains(codec)) {
            return Collections.unmodifiableSet(EnumSet.of(MediaContainerFormat.MP4));
        }
        return Collections.unmodifiableSet(EnumSet.noneOf(MediaContainerFormat.class));
    }

    public VideoCodecOptionsBuilder createOptionsBuilder() {
        return new VideoCodecOptionsBuilder();
    }

    /**
     * Writes the video src into dst with the given options, reporting progress from 0 to 1.
     * Throws IllegalArgumentException for a codec or container this recoder cannot write.
     */
    public void recodeVideo(String src, String dst, VideoCodecOptions options, ProgressCallback<Float> progress)
            throws IOException {
        // Both codecs must be pass-through and the container MP4. Otherwise the call throws before
        // any file is opened, so dst is neither created nor truncated.
        if (!getCodecs().contains(options.getAudioCodec()) || !getCodecs().contains(options.getVideoCodec())
                || options.getContainer() != MediaContainerFormat.MP4) {
            throw new IllegalArgumentException("unsupported output " + options.getAudioCodec() + "/"
                    + options.getVideoCodec() + " in " + options.getContainer());
        }
        File in = new File(src);
        // The length is at least 1, so an empty or missing file cannot divide by zero. With 64 KiB
        // reads of a 204800-byte file, progress goes 0.32, 0.64, 0.96, then 1.0.
        long total = Math.max(1, in.length());
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        // Try-with-resources closes both streams on every path. dst is created or truncated, and a
        // missing src ends in a FileNotFoundException.
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(dst)) {
            int n;
            while ((n = is.read(buffer)) != -1) {
                // Checked once per chunk. The InterruptedIOException leaves dst partly written,
                // and the thread's interrupt flag stays set, because isInterrupted does not clear
                // it.
                if (Thread.currentThread().isInterrupted()) {
                    throw new java.io.InterruptedIOException("recoding interrupted");
                }
                os.write(buffer, 0, n);
                done += n;
                // A null callback is allowed and just means no progress is reported.
                if (progress != null) {
                    progress.notifyProgress(done / (float) total);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "VideoRecoder{passthrough, source=" + mSource + "}";
    }
}
