package de.brilaro.cewe.resources.layout;

import java.util.List;

/**
 * An area of a page layout, in tenths of a millimetre on the page.
 */
public class Area {

    /**
     * What an area of a layout holds.
     */
    public enum Kind {
        IMAGE,
        TEXT
    }

    private final Kind mKind;
    private final Float mLeft;
    private final Float mTop;
    private final Float mWidth;
    private final Float mHeight;
    private final List<String> mEffects;

    public Area(Kind kind, float left, float top, float width, float height, List<String> effects) {
        mKind = kind;
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
        mEffects = effects;
    }

    public Kind getKind() {
        return mKind;
    }

    public Float getLeft() {
        return mLeft;
    }

    public Float getTop() {
        return mTop;
    }

    public Float getWidth() {
        return mWidth;
    }

    public Float getHeight() {
        return mHeight;
    }

    /**
     * @return the effects that a photo in the area gets (the ids of the image filters), in order
     */
    public List<String> getEffects() {
        return mEffects;
    }
}
