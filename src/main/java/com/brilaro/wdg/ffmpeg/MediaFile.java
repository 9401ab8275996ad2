package com.brilaro.wdg.ffmpeg;

import com.brilaro.wdg.IBitmap;

/**
 * A demuxed and decodable media file. Frames are read packet by packet (readFrame), decoded
 * (decodeCurrentFrame) and copied into an RGBA bitmap (getCurrentFrame).
 */
public interface MediaFile {
    int getNumberOfStreams();

    DataStream getStream(int index);

    /**
     * Reads the stream headers; false if the file has none that can be read.
     */
    boolean readStreamInfo();

    /**
     * Reads the next packet; false at the end of the file.
     */
    boolean readFrame() throws Exception;

    /**
     * Decodes the current packet; false if it did not complete a frame.
     */
    boolean decodeCurrentFrame() throws Exception;

    /**
     * Decodes packets of the current stream until a frame is complete; false at the end.
     */
    boolean decodeNextFrame() throws Exception;

    /**
     * Copies the decoded frame, scaled to the bitmap, into a PM_RGBA_8888 bitmap.
     */
    void getCurrentFrame(IBitmap bitmap) throws Exception;

    /**
     * Moves to the key frame at or before time (seconds) of the stream.
     */
    boolean seekFrame(int streamIndex, float time);

    /**
     * The video stream with the most pixels (and then the higher frame rate), or null.
     */
    VideoStream getBestVideoStream();

    String getFormatShortName();

    String getFormatLongName();

    /**
     * Decodes the frame of stream (the best video stream if null) at time seconds into bitmap.
     */
    boolean makeSnapshot(VideoStream stream, float time, IBitmap bitmap) throws Exception;

    void destroy();
}
