package de.brilaro.cewe.resources;

/**
 * A color of the palette that backgrounds, texts and borders are picked from, with its place in
 * the palette.
 */
public class CWColor {

    private final int mColor;
    private final int mOrder;

    /**
     * @param color the color as ARGB
     * @param order the place in the palette, lowest first
     */
    public CWColor(int color, int order) {
        mColor = color;
        mOrder = order;
    }

    /**
     * @return the color as ARGB
     */
    public int getColor() {
        return mColor;
    }

    public int getOrder() {
        return mOrder;
    }
}
