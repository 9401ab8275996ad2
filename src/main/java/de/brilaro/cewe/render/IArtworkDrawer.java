package de.brilaro.cewe.render;

/**
 * Draws the artwork of a product's design (the pictures under and the graphics over the user's
 * content) into previews.
 */
public interface IArtworkDrawer {

    /**
     * What becomes of the parts of a preview that lie outside the product's shape.
     */
    enum ClippingMode {
        /** They are drawn like the rest. */
        NONE,
        /** They are cleared, so the preview shows only the product's shape. */
        TRANSPARENT
    }

    void setClippingMode(ClippingMode mode);

    ClippingMode getClippingMode();
}
