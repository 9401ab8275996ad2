package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import com.brilaro.wdg.ICanvas;

import de.brilaro.core.lang.ProgressCallback;

/**
 * Renders a preview of a whole product (the book with its cover, the card, the case...) into a
 * canvas of the given size.
 */
public interface IProductPreviewEngine {

    void render(ICanvas canvas, int width, int height) throws InterruptedException;

    /**
     * @param callback told of the progress from 0 to 1; may be null
     */
    void render(ICanvas canvas, int width, int height, ProgressCallback<Float> callback) throws InterruptedException;

    /**
     * Frees what the engine holds; it renders no more afterwards.
     */
    void destroy();
}
