package de.brilaro.cewe.wdyppm.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import std.datasource.abstractions.dao.Id;

/**
 * The photo of an image area. The image matrix maps the photo's pixels into the area
 * (tenths of a millimetre, relative to the area's top left corner).
 */
public class AreaImage extends AreaAbstraction {

    private static final String KEY_EFFECTS = "effects";
    private static final String KEY_IMAGE_WIDTH = "imageWidth";
    private static final String KEY_IMAGE_HEIGHT = "imageHeight";

    AreaImage(Area area) {
        super(area);
    }

    /**
     * @return the photo, or null if the area has none
     */
    public Id getImage() {
        return parseId(mArea.content);
    }

    /**
     * @return the photo, or null if the area has none; same as {@link #getImage()}
     */
    public Id getId() {
        return getImage();
    }

    /**
     * Sets the photo; the image matrix stays, so callers fit it to the new photo.
     */
    public void setImage(Id image) {
        mArea.content = toJson(image);
    }

    public boolean isEmpty() {
        return getImage() == null;
    }

    public void getImageMatrix(float[] dest) {
        readMatrix(mArea.matrix, dest);
    }

    public void setImageMatrix(float[] values) {
        mArea.matrix = writeMatrix(values);
    }

    /**
     * Records the size of the photo in pixels, as the image matrix was fitted to.
     */
    public void setImageSize(float width, float height) {
        mArea.setSetting(KEY_IMAGE_WIDTH, Float.toString(width));
        mArea.setSetting(KEY_IMAGE_HEIGHT, Float.toString(height));
    }

    /**
     * @return the width of the photo in pixels, if recorded
     */
    public Optional<Float> getWidth() {
        String w = mArea.getSetting(KEY_IMAGE_WIDTH);
        return w == null ? Optional.empty() : Optional.of(Float.parseFloat(w));
    }

    /**
     * @return the height of the photo in pixels, if recorded
     */
    public Optional<Float> getHeight() {
        String h = mArea.getSetting(KEY_IMAGE_HEIGHT);
        return h == null ? Optional.empty() : Optional.of(Float.parseFloat(h));
    }

    /**
     * @return the names of the effects applied to the photo, in order
     */
    public List<String> getImageEffects() {
        String e = mArea.getSetting(KEY_EFFECTS);
        if (e == null || e.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(e.split(",")));
    }

    public void setImageEffects(List<String> effects) {
        mArea.setSetting(KEY_EFFECTS, effects == null || effects.isEmpty() ? null : String.join(",", effects));
    }

    /**
     * @return the resolution at which the photo prints, in pixels per inch, on the axis where it
     * is enlarged most; 0 for an image matrix that collapses the photo
     */
    public float getDPI() {
        float[] m = new float[9];
        getImageMatrix(m);
        // length in tenths of a millimetre of one pixel along each axis
        double sx = Math.hypot(m[0], m[3]);
        double sy = Math.hypot(m[1], m[4]);
        double scale = Math.max(sx, sy);
        if (scale <= 0) {
            return 0f;
        }
        // 254 tenths of a millimetre make an inch
        return (float) (254.0 / scale);
    }
}
