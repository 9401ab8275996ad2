package de.brilaro.html;

/**
 * Units of length for text sizes and positions.
 */
public enum Unit {
    /** typographic point, 1/72 inch */
    POINT(25.4f / 72f),
    MILLIMETER(1f);

    private final float mMillimeters;

    Unit(float millimeters) {
        mMillimeters = millimeters;
    }

    public float toMillimeter(float value) {
        return value * mMillimeters;
    }

    public float fromMillimeter(float millimeters) {
        return millimeters / mMillimeters;
    }
}
