package de.brilaro.cewe.xtci.enums;

/**
 * Hue shift of a background image in a production order part, in steps of 30 degrees.
 */
public enum OrderPartBackgroundHue {
    H0(0),
    H30(30),
    H60(60),
    H90(90),
    H120(120),
    H150(150),
    H180(180),
    H210(210),
    H240(240),
    H270(270),
    H300(300),
    H330(330);

    private final int mDegree;

    OrderPartBackgroundHue(int degree) {
        mDegree = degree;
    }

    public int getDegree() {
        return mDegree;
    }
}
