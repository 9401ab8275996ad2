/*
 * Reads a data source's video entry through Android's MediaMetadataRetriever, which is given the
 * path of a local file that the data source provides. decodeVideoInfo turns the retriever's
 * metadata strings into a VideoInfo (stored size, rotation, frame rate, length, frame count, mime
 * type). decodeVDO takes the sync frame nearest a VideoFrameIndex, scales it and copies its
 * ARGB_8888 pixels into a bitmap of the given graphics. Each call opens its own retriever and
 * releases it before it returns, so calls share no state.
 */
package com.brilaro.wdg.bitmap;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import std.Result;
import std.datasource.DS;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Reads videos of data sources: their stream info and single frames, with android.media (which
 * needs the video as a local file).
 */
public final class VideoCreatorQueue {

    /**
     * Which frame of a video: at a fraction (0..1) of its length, or at a time in seconds.
     */
    public static final class VideoFrameIndex {
        public enum IndexType {
            FRACTION, SECONDS
        }

        /**
         * Tells how mValue is read: as a fraction of the length for FRACTION, as seconds for
         * SECONDS.
         */
        private final IndexType mType;
        private final double mValue;

        public VideoFrameIndex(IndexType type, double value) {
            mType = type;
            mValue = value;
        }

        public static VideoFrameIndex fromFraction(double fraction) {
            return new VideoFrameIndex(IndexType.FRACTION, fraction);
        }

        public static VideoFrameIndex fromSeconds(double seconds) {
            return new VideoFrameIndex(IndexType.SECONDS, seconds);
        }

        public IndexType getType() {
            return mType;
        }

        public double getValue() {
            return mValue;
        }

        /**
         * The time of the frame in microseconds, for a video of the given length.
         */
        long toMicros(long lengthMillis) {
            // A fraction is clamped to 0..1 and multiplied by the length, so 0.25 of a 10000 ms
            // video gives 2.5 s. Seconds are used as given, even past the end.
            double seconds = mType == IndexType.FRACTION ? Math.max(0, Math.min(1, mValue)) * lengthMillis / 1000.0 : mValue;
            // getFrameAtTime takes microseconds, so 2.5 s becomes 2500000. Negative times become
            // 0.
            return Math.max(0, Math.round(seconds * 1_000_000L));
        }

        @Override
        public String toString() {
            return mType + ":" + mValue;
        }
    }

    private VideoCreatorQueue() {
    }

    /**
     * Fails with an IOException when the source gives no file, or the file is not a regular file.
     */
    private static MediaMetadataRetriever open(DSHandle src, Id id) throws IOException {
        File file = DS.provideLocalFile(src, id);
        if (file == null || !file.isFile()) {
            throw new IOException("the video is no local file: " + id);
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(file.getAbsolutePath());
        } catch (RuntimeException e) {
            // The retriever never reaches the caller here, so it is released before the error is
            // thrown.
            r.release();
            throw new IOException("not a readable video: " + file, e);
        }
        return r;
    }

    /**
     * Metadata comes as strings. A missing or non-numeric value yields the fallback, which every
     * caller here sets to 0.
     */
    private static long number(MediaMetadataRetriever r, int key, long fallback) {
        String v = r.extractMetadata(key);
        if (v == null) {
            return fallback;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void release(MediaMetadataRetriever r) {
        // Errors while releasing are swallowed, so they cannot replace the result or exception of
        // the caller's try block.
        try {
            r.release();
        } catch (IOException | RuntimeException e) {
            // nothing more to free
        }
    }

    /**
     * The stream info of the video of an entry: stored frame size, rotation, frame rate, length,
     * frame count and codec.
     */
    public static Result<VideoInfo, DecErr> decodeVideoInfo(DSHandle src, Id id) {
        MediaMetadataRetriever r;
        try {
            r = open(src, id);
        } catch (IOException e) {
            return Result.err(new DecErr(DecErrType.DataSource, e));
        }
        try {
            long width = number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
            long height = number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
            // A missing or zero width or height means the file has no video stream, which is
            // reported as a format error.
            if (width <= 0 || height <= 0) {
                return Result.err(new DecErr(DecErrType.Format, "no video stream in " + id));
            }
            long millis = number(r, MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
            long frames = number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, 0);
            // The frame rate is the frame count over the length, for example 300 frames in 10000
            // ms gives 30. When either is missing, the capture frame rate is used, or 0 if that is
            // missing too.
            float fps = frames > 0 && millis > 0 ? frames * 1000f / millis
                    : number(r, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, 0);
            ImageOrientation orientation;
            // Rotation metadata is in degrees. Any value other than 90, 180 or 270, including a
            // missing one, counts as NORMAL.
            switch ((int) number(r, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0)) {
                case 90:
                    orientation = ImageOrientation.ROTATE_90;
                    break;
                case 180:
                    orientation = ImageOrientation.ROTATE_180;
                    break;
                case 270:
                    orientation = ImageOrientation.ROTATE_270;
                    break;
                default:
                    orientation = ImageOrientation.NORMAL;
            }
            // The size is the frame size as stored, before the rotation is applied.
            return Result.ok(new VideoInfo(new Dimension((int) width, (int) height), orientation, fps,
                    Scalar.UnitTime.time(millis, Scalar.UnitTime.MILLISECONDS), frames,
                    r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE), 0));
        } finally {
            // Runs on every path, including the early return for a missing stream.
            release(r);
        }
    }

    /**
     * One frame of the video entry, as a bitmap of g scaled by scale.
     */
    public static Result<IBitmap, DecErr> decodeVDO(IGraphics g, DSHandle src, DTO video, VideoFrameIndex index,
                                                   Scale scale) {
        // An entry without an id fails before any file is requested.
        Result<Id, ?> id = video.get(DTId.class);
        if (id.hasErr()) {
            return Result.err(new DecErr(DecErrType.DataSource, "the entry has no id"));
        }
        MediaMetadataRetriever r;
        try {
            r = open(src, id.get());
        } catch (IOException e) {
            return Result.err(new DecErr(DecErrType.DataSource, e));
        }
        Bitmap frame;
        try {
            long millis = number(r, MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
            // OPTION_CLOSEST_SYNC returns the key frame nearest the time, so the frame can lie
            // before or after the asked moment.
            frame = r.getFrameAtTime(index.toMicros(millis), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return Result.err(new DecErr(DecErrType.Format, e));
        } finally {
            // The retriever is freed as soon as the frame is taken, whether or not that worked,
            // before the slower scaling and copying.
            release(r);
        }
        if (frame == null) {
            return Result.err(new DecErr(DecErrType.Format, "no frame at " + index + " in " + id.get()));
        }
        try {
            // The scale gives the target size. A new scaled bitmap is made only when that size
            // differs from the frame's size.
            Dimension size = scale.apply(new Dimension(frame.getWidth(), frame.getHeight()));
            Bitmap scaled = frame;
            if (size.getWidth() != frame.getWidth() || size.getHeight() != frame.getHeight()) {
                scaled = Bitmap.createScaledBitmap(frame, size.getWidth(), size.getHeight(), true);
            }
            // Frames in any other config are converted so that the raw pixels copied below have
            // four bytes each. The intermediate scaled bitmap is recycled right away unless it is
            // the frame itself.
            if (scaled.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap argb = scaled.copy(Bitmap.Config.ARGB_8888, false);
                if (scaled != frame) {
                    scaled.recycle();
                }
                scaled = argb;
            }
            // The output has the scaled size, so its buffer is expected to hold width × height × 4
            // bytes for copyPixelsToBuffer.
            IBitmap out = g.createBitmap(size.getWidth(), size.getHeight());
            ByteBuffer pixels = out.lockData();
            try {
                // Rewinding makes the copy start at byte 0, whatever position the locked buffer
                // has.
                pixels.rewind();
                scaled.copyPixelsToBuffer(pixels);
            } finally {
                // Unlocked in finally, so the bitmap is not left locked when the copy throws.
                out.unlockData();
            }
            // The frame itself is not recycled here, because the finally block below recycles it
            // on every path, including out-of-memory.
            if (scaled != frame) {
                scaled.recycle();
            }
            return Result.ok(out);
        } catch (OutOfMemoryError e) {
            return Result.err(new DecErr(DecErrType.OutOfMemory, e));
        } finally {
            frame.recycle();
        }
    }
}
