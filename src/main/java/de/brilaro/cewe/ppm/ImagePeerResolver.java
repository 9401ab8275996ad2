package de.brilaro.cewe.ppm;

import de.brilaro.cewe.render.renderelements.RenderFactory;

/**
 * The size of the image an area shows, looked up on demand: a renderer asks for width and height,
 * and the subclass answers them for the image's id.
 */
public abstract class ImagePeerResolver implements RenderFactory.IArea {

    private final IID mImage;

    protected ImagePeerResolver() {
        this(null);
    }

    protected ImagePeerResolver(IID image) {
        mImage = image;
    }

    /**
     * Writes width and height of the image into out[0] and out[1].
     */
    protected abstract void imageDimensions(IID id, float[] out);

    private float[] dimensions() {
        float[] out = new float[2];
        imageDimensions(mImage, out);
        return out;
    }

    @Override
    public float getWidth() {
        return dimensions()[0];
    }

    @Override
    public float getHeight() {
        return dimensions()[1];
    }
}
