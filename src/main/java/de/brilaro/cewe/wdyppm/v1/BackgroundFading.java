package de.brilaro.cewe.wdyppm.v1;

/**
 * A setting of a production background (see {@link AreaProductionBackground}).
 */
public enum BackgroundFading {
    F0, F1, F2
}
