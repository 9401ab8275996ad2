/*
 * STAND-IN for the app's native image decoder library, which is not rebuilt here. Decoding and
 * encoding go through android.graphics (BitmapFactory, Bitmap.compress).
 */
package de.brilaro.android_native;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The image decoder: reads the size of an image, decodes it scaled (and cut to a region), and
 * encodes bitmaps as JPEG or PNG.
 */
public final class wdyImageDecoderLoader {
    private static volatile boolean sLoaded;

    private wdyImageDecoderLoader() {
    }

    public static synchronized void load() {
        wdyIoLoader.load();
        sLoaded = true;
    }

    private static void check() {
        wdyJniLoader.check("image decoder");
        if (!sLoaded) {
            throw new UnsatisfiedLinkError("image decoder used before it was loaded");
        }
    }

    /**
     * Decodes the image of an input handle. With onlyMeta only the sizes are set. Otherwise the
     * bitmap is the image scaled by options.scale (at most 1) and, if a region of interest
     * (left, top, right, bottom in original pixels) is given, cut to it; dimensions is the size of
     * the bitmap. Throws IllegalArgumentException for data that is no image.
     */
    public static DecoderOutput decode(long input, DecoderOptions options) {
        check();
        byte[] data;
        try {
            data = wdyIoLoader.readInput(input);
        } catch (IOException e) {
            throw new IllegalArgumentException("failed to read image data", e);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int ow = bounds.outWidth;
        int oh = bounds.outHeight;
        if (ow <= 0 || oh <= 0) {
            throw new IllegalArgumentException("not a decodable image");
        }
        DecoderOutput out = new DecoderOutput();
        out.originalDimensions = new int[]{ow, oh};
        int[] roi = options.ltrbRegionOfInterest;
        int rl = 0;
        int rt = 0;
        int rr = ow;
        int rb = oh;
        if (roi != null && roi.length == 4) {
            rl = Math.max(0, Math.min(ow, roi[0]));
            rt = Math.max(0, Math.min(oh, roi[1]));
            rr = Math.max(rl + 1, Math.min(ow, roi[2]));
            rb = Math.max(rt + 1, Math.min(oh, roi[3]));
        }
        out.ltrbRegion = new double[]{rl, rt, rr, rb};
        float scale = Math.max(0.0001f, Math.min(1f, options.scale));
        int tw = Math.max(1, Math.round((rr - rl) * scale));
        int th = Math.max(1, Math.round((rb - rt) * scale));
        out.dimensions = new int[]{tw, th};
        if (options.onlyMeta) {
            return out;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int sample = 1;
        while (sample * 2 <= 1f / scale) {
            sample *= 2;
        }
        decode.inSampleSize = sample;
        Bitmap full = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (full == null) {
            throw new IllegalArgumentException("failed to decode image");
        }
        // the sampled bitmap's pixels per original pixel
        float fx = full.getWidth() / (float) ow;
        float fy = full.getHeight() / (float) oh;
        Bitmap region = full;
        if (rl != 0 || rt != 0 || rr != ow || rb != oh) {
            int x = Math.min(full.getWidth() - 1, Math.round(rl * fx));
            int y = Math.min(full.getHeight() - 1, Math.round(rt * fy));
            int w = Math.max(1, Math.min(full.getWidth() - x, Math.round((rr - rl) * fx)));
            int h = Math.max(1, Math.min(full.getHeight() - y, Math.round((rb - rt) * fy)));
            region = Bitmap.createBitmap(full, x, y, w, h);
        }
        Bitmap result = region;
        if (region.getWidth() != tw || region.getHeight() != th) {
            result = Bitmap.createScaledBitmap(region, tw, th, true);
        }
        if (region != full && region != result) {
            region.recycle();
        }
        if (full != result) {
            full.recycle();
        }
        out.bitmap = result;
        return out;
    }

    /**
     * Writes bitmap as "image/jpeg" or "image/png" to an output handle.
     */
    public static void encode(Bitmap bitmap, long output, String mime, int quality) {
        check();
        Bitmap.CompressFormat format;
        if ("image/jpeg".equals(mime)) {
            format = Bitmap.CompressFormat.JPEG;
        } else if ("image/png".equals(mime)) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            throw new IllegalArgumentException("unsupported image type " + mime);
        }
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            // an 8 bit bitmap (a mask, a grey image) is written as the grey image of its values
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                int v = pixels[i] >>> 24;
                pixels[i] = 0xff000000 | v << 16 | v << 8 | v;
            }
            bitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        try {
            OutputStream out = wdyIoLoader.getOutput(output);
            if (!bitmap.compress(format, quality, out)) {
                throw new IllegalStateException("failed to encode " + mime);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("failed to write " + mime, e);
        }
    }
}
