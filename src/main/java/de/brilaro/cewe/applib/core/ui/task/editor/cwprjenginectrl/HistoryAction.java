package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

/**
 * What a change of the project in the editor was: an undo snapshot is taken with it, and undo or
 * redo hands it back to the editor, which refreshes what the change touched.
 */
public enum HistoryAction {
    /** content (an image, a video, a background) was set into an area */
    SET_CONTENT,
    /** the backgrounds of several pages were changed at once */
    MULTIPLE_BACKGROUNDS_CHANGED,
    /** the settings of the project (article, size, paper) were changed */
    PROJECT_SETTINGS_CHANGED,
    /** pages were added to or removed from the project */
    PAGE_COUNT_CHANGED
}
