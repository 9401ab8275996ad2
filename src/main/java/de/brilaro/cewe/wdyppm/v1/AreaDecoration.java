package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * The decoration of a photo: a mask that cuts its shape and a clip-art overlay (e.g. a frame)
 * drawn over it, a little larger than the area (see {@code UtilEditor#enlargeForDecoration}).
 */
public class AreaDecoration extends AreaAbstraction {

    private static final String KEY_OVERLAY_MARGIN = "overlayMargin";

    AreaDecoration(Area area) {
        super(area);
    }

    /**
     * @return the mask, or null for none
     */
    public Id getMask() {
        return parseId(mArea.mask);
    }

    public void setMask(Id mask) {
        mArea.mask = toJson(mask);
    }

    /**
     * @return the overlay, or null for none
     */
    public Id getOverlay() {
        return parseId(mArea.clipartOverlay);
    }

    public void setOverlay(Id overlay) {
        mArea.clipartOverlay = toJson(overlay);
    }

    /**
     * @return how far the overlay reaches beyond each side of the area, as a share of the area's
     * width and height (0.1: a tenth); 0 if the overlay covers just the area
     */
    public float getOverlayMargin() {
        String m = mArea.getSetting(KEY_OVERLAY_MARGIN);
        return m == null || m.isEmpty() ? 0f : Float.parseFloat(m);
    }

    public void setOverlayMargin(float margin) {
        mArea.setSetting(KEY_OVERLAY_MARGIN, margin == 0f ? null : Float.toString(margin));
    }
}
