package com.brilaro.wdg;

import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.ds.DTTypedExif;
import com.brilaro.wdg.skia.ImageDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.EnumSet;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.DataSourceCache;

/**
 * Bitmap helpers: decoding from data sources (with the image info kept in the cache), copying,
 * scaling and converting bitmaps.
 */
public final class UtilBitmap {
    static {
        DTImageInfo.init();
        DTTypedExif.init();
    }

    private static final IBitmap EMPTY = new EmptyBitmap();

    private UtilBitmap() {
    }

    /**
     * A shared bitmap of size 0 x 0, standing for "no bitmap"; destroying it does nothing.
     */
    public static IBitmap empty() {
        return EMPTY;
    }

    /**
     * Destroys the bitmap; null is ignored.
     */
    public static void destroy(IBitmap bitmap) {
        if (bitmap != null) {
            bitmap.destroy();
        }
    }

    private static boolean is8Bit(PixelFormat format) {
        return format.getBitsPerPixel() == 8;
    }

    /**
     * A new bitmap of the given size showing src stretched over it; filter smooths the scaling.
     */
    public static IBitmap createBitmap(IBitmap src, int width, int height, boolean filter) {
        IGraphics g = src.getGraphics();
        IBitmap out = g.createBitmap(width, height);
        ICanvas c = g.createCanvas(out);
        IPaint p = g.createPaint();
        p.setFilterBitmap(filter);
        c.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, width, height), p);
        c.destroy();
        p.destroy();
        return out;
    }

    public static IBitmap copy(IBitmap src) {
        return copy(src.getGraphics(), src);
    }

    /**
     * A new bitmap of g with the size, pixel format and pixels of src.
     */
    public static IBitmap copy(IGraphics g, IBitmap src) {
        IBitmap out = g.createBitmap(src.getWidth(), src.getHeight(), src.getPixelFormat());
        ByteBuffer from = src.lockData();
        try {
            ByteBuffer to = out.lockData();
            try {
                from.rewind();
                to.rewind();
                to.put(from);
            } finally {
                out.unlockData();
            }
        } finally {
            src.unlockData();
        }
        return out;
    }

    /**
     * A new bitmap with the pixels of src in another format, see
     * {@link #convertPixelFormat(IBitmap, IBitmap)}.
     */
    public static IBitmap convertPixelFormat(IBitmap src, PixelFormat format) {
        IBitmap out = src.getGraphics().createBitmap(src.getWidth(), src.getHeight(), format);
        convertPixelFormat(src, out);
        return out;
    }

    /**
     * Writes the pixels of src into dst, which has the same size. A colour pixel becomes its grey
     * value (luminance) in an 8 bit bitmap; an 8 bit value becomes an opaque grey colour pixel.
     * Equal formats are copied as they are.
     */
    public static void convertPixelFormat(IBitmap src, IBitmap dst) {
        if (src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
            throw new IllegalArgumentException("sizes differ: " + src.getWidth() + "x" + src.getHeight() + " and "
                    + dst.getWidth() + "x" + dst.getHeight());
        }
        boolean src8 = is8Bit(src.getPixelFormat());
        boolean dst8 = is8Bit(dst.getPixelFormat());
        int w = src.getWidth();
        int h = src.getHeight();
        ByteBuffer from = src.lockData();
        try {
            ByteBuffer to = dst.lockData();
            try {
                int srcStride = from.capacity() / Math.max(1, h);
                int dstStride = to.capacity() / Math.max(1, h);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int si = y * srcStride + x * (src8 ? 1 : 4);
                        int di = y * dstStride + x * (dst8 ? 1 : 4);
                        if (src8 && dst8) {
                            to.put(di, from.get(si));
                        } else if (src8) {
                            byte v = from.get(si);
                            to.put(di, v);
                            to.put(di + 1, v);
                            to.put(di + 2, v);
                            to.put(di + 3, (byte) 0xFF);
                        } else if (dst8) {
                            int r = from.get(si) & 0xFF;
                            int g = from.get(si + 1) & 0xFF;
                            int b = from.get(si + 2) & 0xFF;
                            to.put(di, (byte) ((r * 77 + g * 150 + b * 29) >> 8));
                        } else {
                            for (int k = 0; k < 4; k++) {
                                to.put(di + k, from.get(si + k));
                            }
                        }
                    }
                }
            } finally {
                dst.unlockData();
            }
        } finally {
            src.unlockData();
        }
    }

    /**
     * A new 8 bit bitmap holding the alpha of each pixel of the 32 bit bitmap src.
     */
    public static IBitmap extractAlpha(IBitmap src) {
        IBitmap out = src.getGraphics().createBitmap(src.getWidth(), src.getHeight(), PixelFormat.N8);
        int w = src.getWidth();
        int h = src.getHeight();
        ByteBuffer from = src.lockData();
        try {
            ByteBuffer to = out.lockData();
            try {
                int srcStride = from.capacity() / Math.max(1, h);
                int dstStride = to.capacity() / Math.max(1, h);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        to.put(y * dstStride + x, from.get(y * srcStride + x * 4 + 3));
                    }
                }
            } finally {
                out.unlockData();
            }
        } finally {
            src.unlockData();
        }
        return out;
    }

    /**
     * True if a pixel of the 32 bit bitmap is not fully opaque; 8 bit bitmaps have no alpha here.
     */
    public static boolean containsTransparentPixels(IBitmap bitmap) {
        if (is8Bit(bitmap.getPixelFormat())) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        ByteBuffer data = bitmap.lockData();
        try {
            int stride = data.capacity() / Math.max(1, h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if ((data.get(y * stride + x * 4 + 3) & 0xFF) != 0xFF) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            bitmap.unlockData();
        }
    }

    /**
     * Draws src into dst, scaled by scale and placed by the two gravities (see
     * {@link Scale#applicationMatrix(IMatrix, RectF, Dimension, EnumSet, Dimension, EnumSet)}).
     */
    public static void scaleBitmap(IBitmap src, EnumSet<Gravity> srcGravity, Scale scale, IBitmap dst,
                                   EnumSet<Gravity> dstGravity, IPaint paint) {
        IGraphics g = dst.getGraphics();
        Scale.MatrixAndRect m = scale.applicationMatrix(g, new Dimension(src.getWidth(), src.getHeight()), srcGravity,
                new Dimension(dst.getWidth(), dst.getHeight()), dstGravity);
        ICanvas c = g.createCanvas(dst);
        c.drawBitmap(src, m.matrix, paint);
        c.destroy();
    }

    private static DecErr decErr(DSErr err) {
        return new DecErr(err.getType() == DSErr.DSErrType.ChannelError ? DecErrType.Io : DecErrType.DataSource, err);
    }

    private static DecErr decErr(Throwable t) {
        if (t instanceof OutOfMemoryError) {
            return new DecErr(DecErrType.OutOfMemory, t);
        }
        Throwable cause = t instanceof DecodingException && t.getCause() != null ? t.getCause() : t;
        return new DecErr(cause instanceof java.io.IOException ? DecErrType.Io : DecErrType.Format, t);
    }

    /**
     * Decodes an image upright (by its EXIF orientation) and scaled by the options.
     */
    public static Result<IBitmap, DecErr> decodeBitmap(IGraphics g, InputStream in, ImageDecoderOptions options) {
        try {
            return Result.ok(g.decodeStream(in, options));
        } catch (DecodingException | OutOfMemoryError e) {
            return Result.err(decErr(e));
        }
    }

    /**
     * Decodes the image of an entry upright and scaled.
     */
    public static Result<IBitmap, DecErr> decodeBitmap(IGraphics g, DSHandle src, Id id, Scale scale) {
        ImageDecoderOptions options = new ImageDecoderOptions();
        options.setScale(scale);
        Result<Result<IBitmap, DecErr>, DSErr> res = DS.read(src, id, in -> Result.ok(decodeBitmap(g, in, options)));
        if (res.hasErr()) {
            return Result.err(decErr(res.getErr()).setId(id));
        }
        if (res.get().hasErr()) {
            return Result.err(res.get().getErr().setId(id));
        }
        return res.get();
    }

    /**
     * The image info of an entry: from its DTO, else from the cache (if its revision is still the
     * same), else read from the image data and then kept in the cache.
     *
     * @param ignoreCache true: the image data is read even if the cache knows the info
     */
    public static Result<ImageInfo, DecErr> getImageInfo(IGraphics g, DSHandle src, Id id, boolean ignoreCache) {
        return getImageInfo(src, id, VFS.getCache(), ignoreCache);
    }

    private static Result<ImageInfo, DecErr> getImageInfo(DSHandle src, Id id, DataSource cache, boolean ignoreCache) {
        Result<DTO, DSErr> entry = DS.get(src, id);
        String revision = null;
        if (entry.isOk()) {
            DTO dto = entry.get();
            ImageInfo known = dto.get(DTImageInfo.class, null);
            if (known != null) {
                return Result.ok(withExif(known, dto));
            }
            revision = dto.get(DTRevision.class, null);
        }
        if (!ignoreCache && cache != null) {
            Result<DTO, DSErr> cached = DataSourceCache.getDTO(cache, id);
            if (cached.isOk()) {
                ImageInfo info = cached.get().get(DTImageInfo.class, null);
                String cachedRevision = cached.get().get(DTRevision.class, null);
                if (info != null && (revision == null ? cachedRevision == null : revision.equals(cachedRevision))) {
                    return Result.ok(withExif(info, cached.get()));
                }
            }
        }
        Result<Result<ImageInfo, DecErr>, DSErr> read = DS.read(src, id, in -> {
            try {
                return Result.ok(Result.ok(ImageDecoder.getDefault().decodeInfo(in)));
            } catch (DecodingException e) {
                return Result.ok(Result.err(decErr(e)));
            }
        });
        if (read.hasErr()) {
            return Result.err(decErr(read.getErr()));
        }
        Result<ImageInfo, DecErr> info = read.get();
        if (info.isOk() && cache != null) {
            DTOBuilder b = DTOBuilder.define(id.getDataSourceId())
                    .put(DTId.class, new DTId(id))
                    .put(DTImageInfo.class, new DTImageInfo(info.get()));
            if (revision != null) {
                b.put(DTRevision.class, new DTRevision(revision));
            }
            if (info.get().getExif() instanceof MetaTags.TypedExif) {
                b.put(DTTypedExif.class, new DTTypedExif((MetaTags.TypedExif) info.get().getExif()));
            }
            DataSourceCache.putDTO(cache, b.create()).logErr();
        }
        return info;
    }

    private static ImageInfo withExif(ImageInfo info, DTO dto) {
        MetaTags.TypedExif exif = dto.get(DTTypedExif.class, null);
        if (exif == null || info.getExif() != null) {
            return info;
        }
        return new ImageInfo(info.getSize(), info.getOrientation(), exif);
    }

    /**
     * The image info of an entry, see {@link #getImageInfo(IGraphics, DSHandle, Id, boolean)}.
     */
    public static Result<ImageInfo, DecErr> decodeInfo(IGraphics g, DSHandle src, Id id, BitmapLookAndFeel.LoadFlag... flags) {
        return getImageInfo(src, id, VFS.getCache(), false);
    }

    /**
     * The upright size of the image of an entry.
     *
     * @param cache       the cache the image info is kept in, or null for none
     * @param ignoreCache true: the image data is read even if the cache knows the size
     */
    public static Result<Dimension, DecErr> getRotatedDimension(IGraphics g, DSHandle src, Id id, DataSource cache,
                                                               boolean ignoreCache) {
        return getImageInfo(src, id, cache, ignoreCache).map(ImageInfo::getRotatedSize);
    }

    /**
     * The upright size the entry knows of its image, or null if it knows none.
     */
    public static Dimension getRotatedDimension(DTO entry) {
        if (entry == null) {
            return null;
        }
        ImageInfo info = entry.get(DTImageInfo.class, null);
        if (info != null) {
            return info.getRotatedSize();
        }
        DTPixelRotatedDimension.Dimension d = entry.get(DTPixelRotatedDimension.class, null);
        if (d != null && d.getWidth() > 0 && d.getHeight() > 0) {
            return new Dimension(d.getWidth(), d.getHeight());
        }
        return null;
    }

    /**
     * The digital zoom the camera applied to a photo (EXIF DigitalZoomRatio), which divides its
     * real resolution; 1 where there is none or it cannot be read, also for a null id.
     */
    public static float getDigitalZoomFactor(DSHandle src, Id id) {
        if (id == null) {
            return 1f;
        }
        Result<ImageInfo, DecErr> info = getImageInfo(src, id, VFS.getCache(), false);
        if (info.hasErr() || info.get().getExif() == null) {
            return 1f;
        }
        String ratio = info.get().getExif().get("DigitalZoomRatio");
        if (ratio == null) {
            return 1f;
        }
        try {
            float f;
            int slash = ratio.indexOf('/');
            if (slash > 0) {
                float denominator = Float.parseFloat(ratio.substring(slash + 1));
                f = denominator == 0 ? 0 : Float.parseFloat(ratio.substring(0, slash)) / denominator;
            } else {
                f = Float.parseFloat(ratio);
            }
            return f >= 1f ? f : 1f;
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    /**
     * Keeps the EXIF data of an entry in the cache, beside what is cached of it already; none
     * (null) is nothing to keep.
     */
    public static Result<None, DSErr> putExifIntoCache(DTO dto, MetaTags.IExifRead exif) {
        if (exif == null) {
            return Result.none();
        }
        if (!(exif instanceof MetaTags.TypedExif)) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "only typed exif data can be cached"));
        }
        Result<Id, DSErr> id = dto.get(DTId.class);
        if (id.hasErr()) {
            return Result.castErr(id);
        }
        DataSource cache = VFS.getCache();
        Result<DTO, DSErr> cached = DataSourceCache.getDTO(cache, id.get());
        DTOBuilder b = cached.isOk() ? DTOBuilder.define(cached.get()) : DTOBuilder.define(dto);
        b.put(DTTypedExif.class, new DTTypedExif((MetaTags.TypedExif) exif));
        return DataSourceCache.putDTO(cache, b.create());
    }

    /**
     * The 0 x 0 bitmap of {@link #empty()}.
     */
    private static final class EmptyBitmap implements IBitmap {
        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public PixelFormat getPixelFormat() {
            return PixelFormat.PM_RGBA_8888;
        }

        @Override
        public IGraphics getGraphics() {
            return com.brilaro.wdg.skia.SkiaGraphics.getInstance();
        }

        @Override
        public void eraseColor(int color) {
            // no pixels to fill
        }

        @Override
        public ByteBuffer lockData() {
            return ByteBuffer.allocate(0);
        }

        @Override
        public void unlockData() {
            // nothing was handed out that needs writing back
        }

        @Override
        public void destroy() {
            // shared and holding nothing
        }

        @Override
        public boolean isDestroyed() {
            return false;
        }
    }
}
