package de.brilaro.cewe.xtci.enums;

/**
 * Placement of a background image on a production order part: centred on the spread, centred on
 * each page (CENTER2), or on the left or right page.
 */
public enum OrderPartBackgroundAlignment {
    CENTER,
    CENTER2,
    LEFT,
    RIGHT
}
