package de.brilaro.cewe.wdyppm.v1;

/**
 * A setting of a production background (see {@link AreaProductionBackground}).
 */
public enum BackgroundAlignment {
    CENTER, CENTER2, CROP_CENTER_SINGLE_PAGE, LEFT, RIGHT
}
