package de.brilaro.cewe.wdyppm.v1;

/**
 * A setting of a production background (see {@link AreaProductionBackground}).
 */
public enum BackgroundRotation {
    R0, R90, R180, R270
}
