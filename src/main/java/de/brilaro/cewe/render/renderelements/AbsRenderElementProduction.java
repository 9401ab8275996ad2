package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.render.model.RObject;

/**
 * Renders one element for production: either into a buffer of its own, sized to the element at
 * the scale factor, or straight onto a canvas.
 *
 * @param <T> the kind of element
 */
public abstract class AbsRenderElementProduction<T extends RObject> {

    private final IGraphics mContext;
    private final T mObject;
    private IBitmap mRenderBuffer;

    protected AbsRenderElementProduction(IGraphics context, T object) {
        mContext = context;
        mObject = object;
    }

    /**
     * @return the value rounded to the nearest whole number, halves up, e.g. 2.5 gives 3
     */
    public static int round(float value) {
        return Math.round(value);
    }

    public T getObject() {
        return mObject;
    }

    public IGraphics getContext() {
        return mContext;
    }

    protected IMatrix createMatrix() {
        return mContext.createMatrix();
    }

    /**
     * @return a paint that smooths edges and scaled bitmaps
     */
    protected IPaint createPaint() {
        IPaint paint = mContext.createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Draws the element onto the canvas, whose origin is the element's top left corner, at the
     * scale factor (output pixels per tenth of a millimetre).
     */
    protected abstract void render(ICanvas canvas, float scaleFactor) throws Exception;

    /**
     * Renders into a new buffer of the element's size at the scale factor (at least 1 x 1 pixel),
     * replacing the one of an earlier call.
     */
    public void render(float scaleFactor) throws Exception {
        if (mRenderBuffer != null) {
            mRenderBuffer.destroy();
            mRenderBuffer = null;
        }
        int width = Math.max(1, round(mObject.getWidth() * scaleFactor));
        int height = Math.max(1, round(mObject.getHeight() * scaleFactor));
        mRenderBuffer = mContext.createBitmap(width, height);
        render(mContext.createCanvas(mRenderBuffer), scaleFactor);
    }

    /**
     * Renders straight onto the canvas.
     */
    public void renderWithoutBuffer(ICanvas canvas, float scaleFactor) throws Exception {
        render(canvas, scaleFactor);
    }

    /**
     * @return the buffer of the last {@link #render(float)}, null before one
     */
    public IBitmap getRenderBuffer() {
        return mRenderBuffer;
    }

    /**
     * Frees the buffer.
     */
    public void destroy() {
        if (mRenderBuffer != null) {
            mRenderBuffer.destroy();
            mRenderBuffer = null;
        }
    }
}
