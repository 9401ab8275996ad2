package de.brilaro.cewe.applib.core.analytics.actions;

/**
 * What the user painted on.
 */
public enum PaintAction {
    PHOTO
}
