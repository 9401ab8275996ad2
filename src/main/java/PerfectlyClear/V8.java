/*
 * STAND-IN for the native Perfectly Clear photo enhancer (V8 engine), which is not rebuilt here.
 * It keeps the engine's calls: Calc measures the image into a profile, Apply corrects pixels by
 * that profile and the PFCParam parameters (tint, exposure, contrast, black point, vibrancy,
 * sharpening) with plain arithmetic on RGBA bytes.
 */
package PerfectlyClear;

import java.nio.ByteBuffer;

/**
 * The enhancer engine. Images are 4 bytes a pixel, R, G, B, A in memory order.
 */
public class V8 {
    /** profile layout: floats at these indices */
    private static final int P_LOW = 0;
    private static final int P_HIGH = 1;
    private static final int P_MEAN = 2;
    private static final int P_R = 3;
    private static final int P_G = 4;
    private static final int P_B = 5;
    private static final int PROFILE_FLOATS = 6;

    /** Apply results */
    public static final int APPLY_SUCCESS = 0;
    public static final int APPLY_ERROR_PROFILE_MISSING = -1;
    public static final int APPLY_ERROR_BAD_IMAGE = -2;

    /**
     * The engine state; this stand-in keeps none beyond a marker.
     */
    public ByteBuffer CreateEngine() {
        ByteBuffer engine = ByteBuffer.allocateDirect(4);
        engine.putInt(0, 0x56380000);
        return engine;
    }

    public void DestroyEngine(ByteBuffer engine) {
        engine.putInt(0, 0);
    }

    private static int lum(int r, int g, int b) {
        return (r * 77 + g * 150 + b * 29) >> 8;
    }

    /**
     * Measures the image: the 0.5 and 99.5 percent luminance, the mean luminance and the mean of
     * each colour, over the pixels from (offsetX, offsetY). The mask arguments are not used.
     */
    public ByteBuffer Calc(int width, int height, int stride, int pixelFormat, ByteBuffer image, int offsetX,
                           int offsetY, int pitchMask, ByteBuffer mask, ByteBuffer engine, int numChanMask,
                           int modeMask) {
        long[] hist = new long[256];
        double sr = 0;
        double sg = 0;
        double sb = 0;
        long count = 0;
        for (int y = offsetY; y < height; y++) {
            int row = y * stride;
            for (int x = offsetX; x < width; x++) {
                int i = row + x * 4;
                int r = image.get(i) & 0xFF;
                int g = image.get(i + 1) & 0xFF;
                int b = image.get(i + 2) & 0xFF;
                hist[lum(r, g, b)]++;
                sr += r;
                sg += g;
                sb += b;
                count++;
            }
        }
        ByteBuffer profile = ByteBuffer.allocateDirect(PROFILE_FLOATS * 4);
        if (count == 0) {
            return profile;
        }
        long acc = 0;
        int low = 0;
        int high = 255;
        boolean lowSet = false;
        double mean = 0;
        for (int v = 0; v < 256; v++) {
            acc += hist[v];
            mean += v * (double) hist[v];
            if (!lowSet && acc >= count * 0.005) {
                low = v;
                lowSet = true;
            }
            if (acc >= count * 0.995) {
                high = v;
                break;
            }
        }
        for (int v = high + 1; v < 256; v++) {
            mean += v * (double) hist[v];
        }
        profile.putFloat(P_LOW * 4, low);
        profile.putFloat(P_HIGH * 4, high);
        profile.putFloat(P_MEAN * 4, (float) (mean / count));
        profile.putFloat(P_R * 4, (float) (sr / count));
        profile.putFloat(P_G * 4, (float) (sg / count));
        profile.putFloat(P_B * 4, (float) (sb / count));
        return profile;
    }

    public void ReleaseProfile(ByteBuffer profile) {
        for (int i = 0; i < PROFILE_FLOATS; i++) {
            profile.putFloat(i * 4, 0f);
        }
    }

    private static float unit(float value) {
        float v = value > 1f ? value / 100f : value;
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * Corrects the image in place by the profile and the parameters. Returns APPLY_SUCCESS, or a
     * negative error code for a missing profile or an image buffer too small for its size.
     */
    public int Apply(int width, int height, int stride, int pixelFormat, ByteBuffer image, ByteBuffer engine,
                     ByteBuffer profile, PFCParam param) {
        if (profile == null || profile.capacity() < PROFILE_FLOATS * 4) {
            return APPLY_ERROR_PROFILE_MISSING;
        }
        if (width <= 0 || height <= 0 || image.capacity() < (height - 1) * stride + width * 4) {
            return APPLY_ERROR_BAD_IMAGE;
        }
        float low = profile.getFloat(P_LOW * 4);
        float high = profile.getFloat(P_HIGH * 4);
        float mean = profile.getFloat(P_MEAN * 4);

        // colour cast: grey-world gains, blended by the tint scale
        float[] gain = {1f, 1f, 1f};
        if (param.core_bAbnormalTintRemoval) {
            float s = unit(param.core_fTintScale);
            for (int c = 0; c < 3; c++) {
                float channelMean = profile.getFloat((P_R + c) * 4);
                if (channelMean > 1f) {
                    gain[c] = 1f + (mean / channelMean - 1f) * s;
                }
            }
        }

        // exposure: a gamma lift, its strength chosen from the mean luminance or given
        int strength = param.core_bUseAutomaticStrengthSelection
                ? Math.round(Math.max(0f, (115f - mean) / 115f * 100f)) : param.core_iStrength;
        strength = Math.max(0, Math.min(param.core_iMaxStrength, strength));
        double gamma = 1.0 / (1.0 + strength / 100.0);

        // contrast stretch of [low, high] and black point
        float contrast = param.core_bContrast ? unit(param.core_iContrast / 100f) : 0f;
        float black = unit(param.core_iBlackEnhancement / 100f) * low;

        int[] tone = new int[256];
        for (int v = 0; v < 256; v++) {
            float x = v;
            if (contrast > 0 && high > low) {
                float stretched = (x - low) * 255f / (high - low);
                x = x + (stretched - x) * contrast;
            }
            x = (x - black) * 255f / (255f - black);
            x = (float) (255.0 * Math.pow(Math.max(0f, Math.min(255f, x)) / 255.0, gamma));
            tone[v] = Math.max(0, Math.min(255, Math.round(x)));
        }
        float vibrancy = param.core_bVibrancy ? unit(param.core_iVibrancy / 100f) : 0f;

        for (int y = 0; y < height; y++) {
            int row = y * stride;
            for (int x = 0; x < width; x++) {
                int i = row + x * 4;
                float[] c = new float[3];
                for (int k = 0; k < 3; k++) {
                    int v = Math.min(255, Math.round((image.get(i + k) & 0xFF) * gain[k]));
                    c[k] = tone[v];
                }
                if (vibrancy > 0) {
                    float max = Math.max(c[0], Math.max(c[1], c[2]));
                    float min = Math.min(c[0], Math.min(c[1], c[2]));
                    float sat = max <= 0 ? 0 : (max - min) / max;
                    float boost = 1f + vibrancy * (1f - sat);
                    float l = (c[0] * 77 + c[1] * 150 + c[2] * 29) / 256f;
                    for (int k = 0; k < 3; k++) {
                        c[k] = l + (c[k] - l) * boost;
                    }
                }
                for (int k = 0; k < 3; k++) {
                    image.put(i + k, (byte) Math.max(0, Math.min(255, Math.round(c[k]))));
                }
            }
        }

        if (param.core_bSharpen && param.core_fSharpenScale > 0 && width > 2 && height > 2) {
            sharpen(width, height, stride, image, unit(param.core_fSharpenScale));
        }
        return APPLY_SUCCESS;
    }

    /**
     * Unsharp mask: each inner pixel moves away from the mean of its four neighbours by amount.
     */
    private static void sharpen(int width, int height, int stride, ByteBuffer image, float amount) {
        byte[] copy = new byte[height * stride];
        for (int i = 0; i < Math.min(copy.length, image.capacity()); i++) {
            copy[i] = image.get(i);
        }
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * stride + x * 4;
                for (int k = 0; k < 3; k++) {
                    int centre = copy[i + k] & 0xFF;
                    int blur = ((copy[i + k - 4] & 0xFF) + (copy[i + k + 4] & 0xFF)
                            + (copy[i + k - stride] & 0xFF) + (copy[i + k + stride] & 0xFF)) / 4;
                    int v = Math.round(centre + (centre - blur) * amount);
                    image.put(i + k, (byte) Math.max(0, Math.min(255, v)));
                }
            }
        }
    }
}
