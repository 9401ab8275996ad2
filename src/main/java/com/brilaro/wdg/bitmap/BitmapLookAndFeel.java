package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.ds.DTImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

/**
 * A way to show images: how they are decoded (the options' scale) and turned into the shown bitmap
 * (the rasterizer: fit, crop, fill...). Decoded images may leave a small preview (at most 128
 * pixels) in the cache, which later loads use where it is big enough (or, when sloppy, anyway).
 */
public class BitmapLookAndFeel<O extends BitmapLookAndFeel.LookAndFeelOptions> {

    /**
     * The edge of the cached previews.
     */
    private static final int PREVIEW_EDGE = 128;
    private static final String PREVIEW_SUFFIX = "#preview128";

    public interface LookAndFeelOptions {
        /**
         * True: the image is turned upright before it is rasterized.
         */
        boolean isPreferPreRotate();

        /**
         * True: quality (filtering) before speed.
         */
        boolean isPreferQuality();

        /**
         * The scale the image is decoded at.
         */
        Scale getScale();
    }

    /**
     * Makes the shown bitmap from the decoded one; may return the input itself.
     */
    public interface BitmapRasterizer<O> {
        IBitmap createBitmap(O opts, IBitmap in) throws OutOfMemoryError;
    }

    /**
     * Decodes the original image of an entry.
     */
    public interface BitmapLoader {
        /**
         * @param sloppy true: a lower resolution than asked is acceptable (state
         *               SloppyLowResOriginal) where the full one does not fit in memory
         */
        AdvancedBitmapResult load(IGraphics g, DSHandle src, Id id, Scale scale, boolean sloppy);

        /**
         * True if this loader accepts lower resolutions than asked.
         */
        boolean isSloppy();
    }

    public enum LoadFlag {
        /** a cached preview is used where it is big enough */
        UseThumbnails,
        /** no result below the asked resolution, even with a sloppy loader */
        NotSloppy,
        /** for slow sources: a cached preview is tried first, as with UseThumbnails */
        OptimizeHighLatencyThumbnails,
        /** a preview of the decoded image is kept in the cache */
        WriteCachePreview128,
        /** a cached preview is only used if the entry's revision is still the one it was made of */
        VerifyRevision
    }

    public enum BitmapResultState {
        /** the bitmap as asked */
        Ok,
        /** made from a cached preview smaller than asked */
        SloppyLowResThumb,
        /** the original, decoded at a lower resolution than asked */
        SloppyLowResOriginal,
        /** nothing could be decoded; see the decoder errors */
        Failed,
        /** the load was given up */
        Cancelled
    }

    /**
     * The outcome of a load: the bitmap (if any), how it came about and the errors met.
     */
    public static final class AdvancedBitmapResult {
        private final IBitmap mBitmap;
        private final BitmapResultState mState;
        private final List<DecErr> mErrors;

        private AdvancedBitmapResult(IBitmap bitmap, BitmapResultState state, List<DecErr> errors) {
            mBitmap = bitmap;
            mState = state;
            mErrors = Collections.unmodifiableList(errors);
        }

        public static AdvancedBitmapResult ok(IBitmap bitmap, BitmapResultState state) {
            return new AdvancedBitmapResult(bitmap, state, new ArrayList<>());
        }

        public static AdvancedBitmapResult failed(DecErr err) {
            List<DecErr> errors = new ArrayList<>();
            errors.add(err);
            return new AdvancedBitmapResult(null, BitmapResultState.Failed, errors);
        }

        public static AdvancedBitmapResult cancelled() {
            return new AdvancedBitmapResult(null, BitmapResultState.Cancelled, new ArrayList<>());
        }

        public Optional<IBitmap> getBitmap() {
            return Optional.ofNullable(mBitmap);
        }

        public BitmapResultState getState() {
            return mState;
        }

        public List<DecErr> getDecoderError() {
            return mErrors;
        }

        @Override
        public String toString() {
            return "AdvancedBitmapResult{" + mState + ", " + mBitmap + ", " + mErrors + "}";
        }
    }

    private final IGraphics mGraphics;
    private final O mOptions;
    private final BitmapRasterizer<O> mRasterizer;

    public BitmapLookAndFeel(IGraphics graphics, O options, BitmapRasterizer<O> rasterizer) {
        mGraphics = graphics;
        mOptions = options;
        mRasterizer = rasterizer;
    }

    public O getOptions() {
        return mOptions;
    }

    private static Id previewId(Id id) {
        String[] segments = new String[id.getSegmentCount()];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = id.getSegment(i);
        }
        return Id.create(id.getDataSourceId() + PREVIEW_SUFFIX, segments);
    }

    /**
     * The cached preview of an entry, or null. With a revision given, only a preview made of that
     * revision counts.
     */
    private IBitmap readPreview(DataSource cache, Id id, String revision, boolean verify) {
        Id pid = previewId(id);
        if (verify) {
            Result<DTO, DSErr> meta = DataSourceCache.getDTO(cache, pid);
            if (meta.hasErr() || revision == null || !revision.equals(meta.get().get(DTRevision.class, null))) {
                return null;
            }
        }
        Result<IBitmap, DSErr> res = DataSourceCache.readBlob(cache, pid, in -> {
            Result<IBitmap, DecErr> decoded = UtilBitmap.decodeBitmap(mGraphics, in, null);
            return decoded.isOk() ? Result.ok(decoded.get())
                    : Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "cannot decode the preview: " + decoded.getErr()));
        });
        return res.isOk() ? res.get() : null;
    }

    private void writePreview(DataSource cache, Id id, String revision, IBitmap decoded) {
        float f = Math.min(1f, PREVIEW_EDGE / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
        IBitmap small = f < 1f ? UtilBitmap.createBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * f)),
                Math.max(1, Math.round(decoded.getHeight() * f)), true) : decoded;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            mGraphics.encodeStream(small, bos, IGraphics.IImageFormat.JPEG, 85);
            Id pid = previewId(id);
            DataSourceCache.writeBlob(cache, pid, out -> {
                bos.writeTo(out);
                return Result.none();
            }).logErr();
            DTOBuilder meta = DTOBuilder.define(pid.getDataSourceId()).put(DTId.class, new DTId(pid));
            if (revision != null) {
                meta.put(DTRevision.class, new DTRevision(revision));
            }
            DataSourceCache.putDTO(cache, meta.create()).logErr();
        } catch (RuntimeException e) {
            // a preview is only an aid: failing to write one changes nothing
        } finally {
            if (small != decoded) {
                small.destroy();
            }
        }
    }

    /**
     * True if the preview has at least the size the options ask of an image of that size.
     */
    private boolean previewSuffices(IBitmap preview, Dimension original) {
        if (original == null) {
            return false;
        }
        Dimension target = mOptions.getScale().apply(original);
        return preview.getWidth() + 1 >= Math.min(target.getWidth(), original.getWidth())
                && preview.getHeight() + 1 >= Math.min(target.getHeight(), original.getHeight());
    }

    private AdvancedBitmapResult rasterize(IBitmap decoded, BitmapResultState state) {
        try {
            IBitmap out = mRasterizer.createBitmap(mOptions, decoded);
            if (out != decoded) {
                decoded.destroy();
            }
            return AdvancedBitmapResult.ok(out, state);
        } catch (OutOfMemoryError e) {
            decoded.destroy();
            return AdvancedBitmapResult.failed(new DecErr(DecErrType.OutOfMemory, e));
        }
    }

    private static DataSource cacheOf(DSHandle src) {
        if (src instanceof DataSourcePool && ((DataSourcePool) src).getCache().isPresent()) {
            return ((DataSourcePool) src).getCache().get();
        }
        return VFS.getCache();
    }

    /**
     * The result made from the cached preview, if it is there and big enough; else null. Reads
     * only the cache, so it is quick.
     */
    public AdvancedBitmapResult decodeThumbnail(DataSourcePool pool, Id id) {
        DataSource cache = cacheOf(pool);
        Result<DTO, DSErr> cached = DataSourceCache.getDTO(cache, id);
        ImageInfo info = cached.isOk() ? cached.get().get(DTImageInfo.class, null) : null;
        if (info == null) {
            return null;
        }
        IBitmap preview = readPreview(cache, id, null, false);
        if (preview == null) {
            return null;
        }
        if (!previewSuffices(preview, info.getRotatedSize())) {
            preview.destroy();
            return null;
        }
        return rasterize(preview, BitmapResultState.Ok);
    }

    /**
     * Loads the image of an entry and rasterizes it.
     *
     * @param loader how the original is decoded; null means StandardBitmapLoader.EXACT
     */
    public AdvancedBitmapResult execute(DSHandle src, Id id, BitmapLoader loader, LoadFlag... flags) {
        if (loader == null) {
            loader = StandardBitmapLoader.EXACT;
        }
        Set<LoadFlag> f = flags.length == 0 ? EnumSet.noneOf(LoadFlag.class) : EnumSet.of(flags[0], flags);
        boolean sloppy = loader.isSloppy() && !f.contains(LoadFlag.NotSloppy);
        boolean usePreview = sloppy || f.contains(LoadFlag.UseThumbnails) || f.contains(LoadFlag.OptimizeHighLatencyThumbnails);
        DataSource cache = cacheOf(src);
        String revision = null;
        if (usePreview || f.contains(LoadFlag.WriteCachePreview128)) {
            Result<DTO, DSErr> dto = DS.get(src, id);
            revision = dto.isOk() ? dto.get().get(DTRevision.class, null) : null;
        }
        if (usePreview) {
            IBitmap preview = readPreview(cache, id, revision, f.contains(LoadFlag.VerifyRevision));
            if (preview != null) {
                Result<Dimension, DecErr> original = UtilBitmap.getRotatedDimension(mGraphics, src, id, cache, false);
                if (original.isOk() && previewSuffices(preview, original.get())) {
                    return rasterize(preview, BitmapResultState.Ok);
                }
                if (sloppy) {
                    return rasterize(preview, BitmapResultState.SloppyLowResThumb);
                }
                preview.destroy();
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            return AdvancedBitmapResult.cancelled();
        }
        AdvancedBitmapResult decoded = loader.load(mGraphics, src, id, mOptions.getScale(), sloppy);
        if (!decoded.getBitmap().isPresent()) {
            return decoded;
        }
        if (f.contains(LoadFlag.WriteCachePreview128)) {
            writePreview(cache, id, revision, decoded.getBitmap().get());
        }
        return rasterize(decoded.getBitmap().get(), decoded.getState());
    }

    /**
     * Runs {@link #execute} in the background.
     */
    public TaskWithProgress<AdvancedBitmapResult, Float> asyncExecute(DataSourcePool pool, Id id, BitmapLoader loader) {
        return TaskWithProgress.create(Exec.inLimitedBackground(), Float.class,
                ctx -> Result.<AdvancedBitmapResult, DecErr>ok(execute(pool, id, loader)));
    }

    @Override
    public String toString() {
        return "BitmapLookAndFeel{" + mOptions + ", " + mRasterizer.getClass().getSimpleName() + "}";
    }
}
