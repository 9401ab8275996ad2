/*
 * Holds one printed side of an event box as six floats in millimetres, set once by the constructor
 * and only read afterwards. The event box parser builds one page from each page element's
 * attributes and uses zero for any attribute that is missing.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes;

/**
 * A printed side of an event box, in millimetres: its cut size, the bleed beyond the cut and the
 * safe margin within it.
 */
public class Page {

    private final float mWidth;
    private final float mHeight;
    private final float mBleedMarginHorizontal;
    private final float mBleedMarginVertical;
    private final float mSafeMarginHorizontal;
    private final float mSafeMarginVertical;

    /**
     * Stores the values as given without checking them, so a negative, zero or NaN size or margin
     * passes through unchanged.
     */
    public Page(float width, float height, float bleedMarginHorizontal, float bleedMarginVertical,
                float safeMarginHorizontal, float safeMarginVertical) {
        mWidth = width;
        mHeight = height;
        mBleedMarginHorizontal = bleedMarginHorizontal;
        mBleedMarginVertical = bleedMarginVertical;
        mSafeMarginHorizontal = safeMarginHorizontal;
        mSafeMarginVertical = safeMarginVertical;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getBleedMarginHorizontal() {
        return mBleedMarginHorizontal;
    }

    public float getBleedMarginVertical() {
        return mBleedMarginVertical;
    }

    public float getSafeMarginHorizontal() {
        return mSafeMarginHorizontal;
    }

    public float getSafeMarginVertical() {
        return mSafeMarginVertical;
    }
}
