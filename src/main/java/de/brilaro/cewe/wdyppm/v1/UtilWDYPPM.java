package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RectPointsF;

import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

import java.io.IOException;

import org.slf4j.LoggerFactory;

/**
 * Geometry of the document's areas.
 */
public final class UtilWDYPPM {

    /**
     * How a product is turned when it is shown: not at all, or by 90 degrees clockwise (a
     * landscape product edited upright).
     */
    public enum Orientation {
        DEFAULT(0),
        ROT_PLUS_90(90),
        ROT_MINUS_90(-90),
        ROT_180(180);

        private final int mDegrees;

        Orientation(int degrees) {
            mDegrees = degrees;
        }

        public int getDegrees() {
            return mDegrees;
        }
    }

    private UtilWDYPPM() {
    }

    /**
     * Writes the corners of the area, turned by its rotation around its centre, into out: top
     * left, top right, bottom left, bottom right.
     */
    public static void calculateProjection(Area area, RectPointsF out) {
        calculateProjection(area, out, false, false);
    }

    /**
     * As {@link #calculateProjection(Area, RectPointsF)}; with includeBorders the area is first
     * grown by the part of its color line that lies outside it. Decorations are drawn within the
     * area, so includeDecorations grows nothing.
     */
    public static void calculateProjection(Area area, RectPointsF out, boolean includeBorders, boolean includeDecorations) {
        float grow = includeBorders ? outerBorderWidth(area) : 0f;
        float l = area.getLeft() - grow;
        float t = area.getTop() - grow;
        float r = area.getLeft() + area.getWidth() + grow;
        float b = area.getTop() + area.getHeight() + grow;
        float[] p = {l, t, r, t, l, b, r, b};
        double rad = Math.toRadians(area.getRotation());
        if (rad != 0) {
            float cx = area.getLeft() + area.getWidth() / 2f;
            float cy = area.getTop() + area.getHeight() / 2f;
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            for (int i = 0; i < 8; i += 2) {
                double dx = p[i] - cx;
                double dy = p[i + 1] - cy;
                p[i] = (float) (cx + dx * cos - dy * sin);
                p[i + 1] = (float) (cy + dx * sin + dy * cos);
            }
        }
        out.set(p);
    }

    /**
     * Writes the axis-aligned box around the turned area into out.
     */
    public static void calculateBoundingBox(Area area, RectF out) {
        RectPointsF p = new RectPointsF();
        calculateProjection(area, p);
        p.getBounds(out);
    }

    /**
     * @return how far, in tenths of a millimetre, the area's color line reaches beyond it
     */
    private static float outerBorderWidth(Area area) {
        if (!area.hasAbstraction(AreaBorder.class)) {
            return 0f;
        }
        BorderSettings settings = area.getAbstraction(AreaBorder.class).getBorderSettings();
        if (!(settings instanceof BorderColorStroke.BorderSettingsColorStroke)) {
            return 0f;
        }
        BorderColorStroke.BorderSettingsColorStroke s = (BorderColorStroke.BorderSettingsColorStroke) settings;
        float width = s.width().orElse(0f) * 10f;
        BorderColorStroke.Position position = s.position().orElse(BorderColorStroke.Position.INSIDE);
        switch (position) {
            case OUTSIDE:
                return width;
            case CENTER:
                return width / 2f;
            default:
                return 0f;
        }
    }

    /**
     * Fits the image into the area so that it covers the area and its centre lies on the area's
     * centre; the part that sticks out is cropped. E.g. a 3000x2000 image in a 1000x1000 area is
     * scaled by 0.5 and moved left by 250.
     *
     * @param imageSize the size of the image as it is shown, in pixels
     */
    public static void scale_cropCenter(Dimension imageSize, AreaImage areaImage) {
        float iw = imageSize.getWidth();
        float ih = imageSize.getHeight();
        if (iw <= 0 || ih <= 0) {
            throw new IllegalArgumentException("image without pixels: " + imageSize);
        }
        Area area = areaImage.getArea();
        float scale = Math.max(area.getWidth() / iw, area.getHeight() / ih);
        float dx = (area.getWidth() - iw * scale) / 2f;
        float dy = (area.getHeight() - ih * scale) / 2f;
        areaImage.setImageMatrix(new float[]{scale, 0f, dx, 0f, scale, dy, 0f, 0f, 1f});
        areaImage.setImageSize(iw, ih);
    }

    /**
     * Fits the area's image as {@link #scale_cropCenter} does, with the size from the provider. If
     * the size can't be had, the image matrix is reset to identity and the failure is logged.
     */
    public static void resetMatrixSafely(AreaImage areaImage, ImgDimProvider provider) {
        try {
            if (areaImage.getImage() == null) {
                throw new IOException("area " + areaImage.getArea().getId() + " has no image");
            }
            scale_cropCenter(provider.getRotImageSize(areaImage.getImage()), areaImage);
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger(UtilWDYPPM.class).warn("image matrix of {} reset to identity", areaImage.getArea().getId(), e);
            areaImage.setImageMatrix(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
        }
    }
}
