package de.brilaro.cewe.applib.core.analytics.actions;

/**
 * What happened to a project outside the editor.
 */
public enum ProjectAction {
    DOWNLOAD,
    UPDATE_DOWN,
    REORDER
}
