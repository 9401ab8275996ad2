package de.brilaro.cewe.applib.core.analytics.actions;

/**
 * The outside pages the user opened from the app.
 */
public enum ExternalAction {
    HPS,
    EXAMPLES,
    MYPHOTOS_TILE
}
