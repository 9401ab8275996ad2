package de.brilaro.cewe.xtci.enums;

/**
 * Rotation of a background image in a production order part, in degrees.
 */
public enum OrderPartBackgroundRotation {
    R0(0),
    R90(90),
    R180(180),
    R270(270);

    private final int mDegree;

    OrderPartBackgroundRotation(int degree) {
        mDegree = degree;
    }

    public int getDegree() {
        return mDegree;
    }
}
