package de.brilaro.cewe.render.model;

/**
 * An element of a page as the renderer sees it: a rectangle of the given size, in tenths of a
 * millimetre, with a content that the element's kind describes.
 */
public interface RObject {

    float getWidth();

    float getHeight();
}
