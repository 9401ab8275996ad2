package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * A vector graphic of a design that lies over the user's content, with an optional mask that
 * limits the content to where the mask is opaque.
 */
public class AreaSVGArtwork extends AreaAbstraction {

    AreaSVGArtwork(Area area) {
        super(area);
    }

    /**
     * @return the graphic, or null if none is set
     */
    public Id getSvg() {
        return parseId(mArea.content);
    }

    public void setSvg(Id svg) {
        mArea.content = toJson(svg);
    }

    /**
     * @return the mask, or null if the artwork has none
     */
    public Id getMask() {
        return parseId(mArea.mask);
    }

    public void setMask(Id mask) {
        mArea.mask = toJson(mask);
    }

    /**
     * @return the graphic that editors can show over the content on request (such as the slip case
     * over an event box's cover), or null if the artwork has none
     */
    public Id getOverlay() {
        return parseId(mArea.clipartOverlay);
    }

    public void setOverlay(Id overlay) {
        mArea.clipartOverlay = toJson(overlay);
    }
}
