package de.brilaro.cewe.wdyppm.v1;

/**
 * The hue rotation of a multi-color production background (see {@link AreaProductionBackground}),
 * in degrees.
 */
public enum BackgroundHue {
    H0(0), H30(30), H60(60), H90(90), H120(120), H150(150), H180(180), H210(210), H240(240), H270(270), H300(300), H330(330);

    private final int mDegree;

    BackgroundHue(int degree) {
        mDegree = degree;
    }

    public int getDegree() {
        return mDegree;
    }
}
