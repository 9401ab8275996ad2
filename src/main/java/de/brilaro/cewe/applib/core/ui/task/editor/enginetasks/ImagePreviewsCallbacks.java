package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;

/**
 * Gives an engine the small previews of the project's photos, which it draws while a photo is not
 * loaded yet.
 */
public interface ImagePreviewsCallbacks {

    /**
     * @return the previews of the project; null when it has none
     */
    ImagePreviews getImagePreviews();
}
