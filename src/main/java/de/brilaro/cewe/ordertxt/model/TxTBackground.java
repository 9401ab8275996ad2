/*
 * Holds the settings of one production background and writes them as a background element through
 * TxTWriter; the setters fill the fields, and the package-visible write emits them in a fixed
 * attribute order: id, alignment, rotation, fading, hue.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.enums.OrderPartBackgroundAlignment;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundFading;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundHue;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundRotation;

/**
 * A production background of a page: one of the lab's backgrounds by id, with its placement,
 * rotation, fading and hue shift.
 */
public class TxTBackground {

    /**
     * Stays 0 until setBackgroundId is called; unlike the other settings it has no unset state.
     */
    private int mBackgroundId;
    private OrderPartBackgroundFading mFading;
    private OrderPartBackgroundHue mHue;
    private OrderPartBackgroundAlignment mAlignment;
    private OrderPartBackgroundRotation mRotation;

    void write(TxTWriter w) {
        w.open("background");
        w.attr("id", mBackgroundId);
        w.attr("alignment", mAlignment);
        // Rotation, fading and hue are written as their numbers (degree, level, degree) rather
        // than as the enum itself, and an unset value passes null to the writer; alignment is
        // handed over as the enum.
        w.attr("rotation", mRotation != null ? mRotation.getDegree() : null);
        w.attr("fading", mFading != null ? mFading.getLevel() : null);
        w.attr("hue", mHue != null ? mHue.getDegree() : null);
        w.close("background");
    }

    public int getBackgroundId() {
        return mBackgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        mBackgroundId = backgroundId;
    }

    public OrderPartBackgroundFading getFading() {
        return mFading;
    }

    public void setFading(OrderPartBackgroundFading fading) {
        mFading = fading;
    }

    public OrderPartBackgroundHue getHue() {
        return mHue;
    }

    public void setHue(OrderPartBackgroundHue hue) {
        mHue = hue;
    }

    public OrderPartBackgroundAlignment getAlignment() {
        return mAlignment;
    }

    public void setAlignment(OrderPartBackgroundAlignment alignment) {
        mAlignment = alignment;
    }

    public OrderPartBackgroundRotation getRotation() {
        return mRotation;
    }

    public void setRotation(OrderPartBackgroundRotation rotation) {
        mRotation = rotation;
    }
}
