package com.brilaro.acvlib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Tone curves from a Photoshop curves file (.acv), applied to RGBA pixels through lookup tables.
 * <p>
 * The file holds big-endian 16 bit values: a version (1 or 4), the number of curves, then per
 * curve its number of points followed by (output, input) pairs in 0..255. The first curve is the
 * composite curve, then red, green and blue; further curves are ignored. The points are joined by
 * a natural cubic spline. A channel value v becomes composite(channel(v)), as in Photoshop.
 */
public class ACVEffect implements AutoCloseable {
    private static final int CHANNELS = 3;

    /**
     * The full-strength tables for red, green and blue.
     */
    private final byte[][] mCurve;
    /**
     * The tables in use: the curve blended with the identity by the strength.
     */
    private final byte[][] mLut;

    /**
     * Parses the curves of an .acv file. Throws IOException if the data is cut short or malformed.
     */
    public ACVEffect(byte[] acv) throws IOException {
        int[][] curves = new int[4][];
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(acv))) {
            int version = in.readUnsignedShort();
            if (version != 1 && version != 4) {
                throw new IOException("unsupported acv version " + version);
            }
            int count = in.readUnsignedShort();
            for (int c = 0; c < count; c++) {
                int points = in.readUnsignedShort();
                if (points < 2 || points > 19) {
                    throw new IOException("invalid number of curve points " + points);
                }
                float[] xs = new float[points];
                float[] ys = new float[points];
                for (int i = 0; i < points; i++) {
                    ys[i] = in.readShort();
                    xs[i] = in.readShort();
                }
                if (c < curves.length) {
                    curves[c] = spline(xs, ys);
                }
            }
        }
        mCurve = new byte[CHANNELS][256];
        for (int ch = 0; ch < CHANNELS; ch++) {
            int[] channel = curves[ch + 1];
            for (int v = 0; v < 256; v++) {
                int value = channel == null ? v : channel[v];
                mCurve[ch][v] = (byte) (curves[0] == null ? value : curves[0][value]);
            }
        }
        mLut = new byte[CHANNELS][];
        for (int ch = 0; ch < CHANNELS; ch++) {
            mLut[ch] = mCurve[ch].clone();
        }
    }

    /**
     * A copy with the full-strength curves of other, for changing its strength independently.
     */
    public ACVEffect(ACVEffect other) {
        mCurve = new byte[CHANNELS][];
        mLut = new byte[CHANNELS][];
        for (int ch = 0; ch < CHANNELS; ch++) {
            mCurve[ch] = other.mCurve[ch].clone();
            mLut[ch] = other.mCurve[ch].clone();
        }
    }

    /**
     * Sets how strongly the curves act: 0 leaves colours unchanged, 1 applies them fully, values
     * between blend linearly. Values outside 0..1 are clamped.
     */
    public void scaleEffect(float strength) {
        float s = Math.max(0f, Math.min(1f, strength));
        for (int ch = 0; ch < CHANNELS; ch++) {
            for (int v = 0; v < 256; v++) {
                int curve = mCurve[ch][v] & 0xFF;
                mLut[ch][v] = (byte) Math.round(v + (curve - v) * s);
            }
        }
    }

    /**
     * Applies the curves to premultiplied RGBA pixels from src into dst (which may be the same
     * buffer), from position 0 up to the limit of src. Alpha is kept; translucent pixels are
     * unpremultiplied for the lookup.
     */
    public void apply(ByteBuffer src, ByteBuffer dst) {
        int n = src.limit() - src.limit() % 4;
        for (int i = 0; i < n; i += 4) {
            int a = src.get(i + 3) & 0xFF;
            if (a == 0) {
                dst.put(i, src.get(i));
                dst.put(i + 1, src.get(i + 1));
                dst.put(i + 2, src.get(i + 2));
                dst.put(i + 3, (byte) 0);
                continue;
            }
            for (int ch = 0; ch < CHANNELS; ch++) {
                int v = src.get(i + ch) & 0xFF;
                if (a == 255) {
                    dst.put(i + ch, mLut[ch][v]);
                } else {
                    int straight = Math.min(255, (v * 255 + a / 2) / a);
                    int mapped = mLut[ch][straight] & 0xFF;
                    dst.put(i + ch, (byte) ((mapped * a + 127) / 255));
                }
            }
            dst.put(i + 3, (byte) a);
        }
    }

    /**
     * The lookup tables are plain Java memory; closing only ends the use of this instance.
     */
    @Override
    public void close() {
    }

    /**
     * A 256 entry table through the points (xs sorted ascending) by a natural cubic spline,
     * constant beyond the first and last point, clamped to 0..255.
     */
    private static int[] spline(float[] xs, float[] ys) {
        int n = xs.length;
        float[] y2 = new float[n];
        float[] u = new float[n];
        for (int i = 1; i < n - 1; i++) {
            float sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            float p = sig * y2[i - 1] + 2f;
            y2[i] = (sig - 1f) / p;
            float d = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6f * d / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        int[] table = new int[256];
        int seg = 0;
        for (int x = 0; x < 256; x++) {
            float y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (x > xs[seg + 1]) {
                    seg++;
                }
                float h = xs[seg + 1] - xs[seg];
                float a = (xs[seg + 1] - x) / h;
                float b = (x - xs[seg]) / h;
                y = a * ys[seg] + b * ys[seg + 1]
                        + ((a * a * a - a) * y2[seg] + (b * b * b - b) * y2[seg + 1]) * (h * h) / 6f;
            }
            table[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
