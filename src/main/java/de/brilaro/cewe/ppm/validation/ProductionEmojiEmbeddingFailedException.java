package de.brilaro.cewe.ppm.validation;

import de.brilaro.cewe.wdyppm.v1.Area;

/**
 * A text area holds an emoji whose font could not be embedded into the area's PDF, so it would
 * not print; the user is sent to the area to change the text.
 */
public class ProductionEmojiEmbeddingFailedException extends ProductionException {

    private final transient Area mArea;

    public ProductionEmojiEmbeddingFailedException(Area area, String message) {
        super(message);
        mArea = area;
    }

    public Area getArea() {
        return mArea;
    }
}
