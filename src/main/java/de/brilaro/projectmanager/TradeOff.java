package de.brilaro.projectmanager;

/**
 * What project storage favours.
 */
public enum TradeOff {
    /** no compression: faster saving and loading */
    MoreSpeed,
    /** compressed contents: smaller projects */
    LessProjectSize
}
