package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.core.math.Vec2f;

import std.Optional;

/**
 * The edit engine of a product's editor: it puts what the user brings (a photo, a video, a text,
 * a background, a layout) into the project at a place of the page shown.
 */
public interface IProjectEditEngine {

    /**
     * Told when content was set, on the engine's thread.
     */
    interface OnSetContentListener {
        /**
         * @param areaId the area that took the content, none when the change was no single area's
         * @param action what the change was, for the undo snapshot
         */
        void onSetContent(Optional<String> areaId, HistoryAction action);
    }

    /**
     * Sets the content at the position of the page shown.
     *
     * @param viewportPositionMillimeter the position, in the document's units
     * @return false if the content can't go there; the listener is then not told
     */
    boolean setContent(Object content, Vec2f viewportPositionMillimeter, OnSetContentListener done);
}
