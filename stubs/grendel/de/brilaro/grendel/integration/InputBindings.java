/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): the source
 * of the images that a render context draws. Images are named by string ids.
 */
package de.brilaro.grendel.integration;

public interface InputBindings {

    /**
     * Writes the original width and height of the image into outWhSize[0] and outWhSize[1].
     */
    void getBitmapSize(String id, int[] outWhSize);

    /**
     * @param id              the image
     * @param whOutputSize    the width and height in pixels at which the image is drawn
     * @param inOutLtrbRegion the part of the original image that is drawn (left, top, right, bottom)
     * @return the image, in a resolution fit for the output size
     */
    Input getBitmap(String id, double[] whOutputSize, double[] inOutLtrbRegion);

    /**
     * Frees what the bindings hold. The context that owns them calls it when it is deleted.
     */
    void delete();
}
