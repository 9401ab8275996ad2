package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.filter.FilterSettings;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.renderelements.RenderFactory;

import std.datasource.DataSourcePool;

/**
 * Loads the photos of the areas that the engines draw, from the data sources of the pool, and
 * keeps the last ones it rendered, so that drawing a page again does not decode its photos again.
 * A photo is kept by its file, its matrix, its effects and its size in pixels.
 */
public class ImageController {

    /** How many rendered photos are kept. */
    private static final int MAX_KEPT = 24;

    private final IGraphics mGraphics;
    private final DataSourcePool mPool;
    private final LinkedHashMap<String, IBitmap> mKept = new LinkedHashMap<>(16, 0.75f, true);

    protected ImageController(IGraphics graphics, DataSourcePool pool) {
        mGraphics = graphics;
        mPool = pool;
    }

    /**
     * @param pool the data sources the photos are read from
     */
    public static ImageController create(IGraphics graphics, DataSourcePool pool) {
        return new ImageController(graphics, pool);
    }

    public IGraphics getGraphics() {
        return mGraphics;
    }

    public DataSourcePool getPool() {
        return mPool;
    }

    /**
     * Draws the photo of the element onto the canvas, whose origin is the element's top left
     * corner: rendered at the resolution factor (pixels per tenth of a millimetre) and stretched
     * to the element's size at the scale.
     */
    public void drawImage(ICanvas canvas, RImage image, float resolution, float scale) throws Exception {
        final int width = Math.max(1, Math.round(image.getWidth() * resolution));
        final int height = Math.max(1, Math.round(image.getHeight() * resolution));
        final String key = keyOf(image, width, height);
        final IPaint paint = canvas.getGraphics().createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        synchronized (mKept) {
            IBitmap bitmap = mKept.get(key);
            if (bitmap == null) {
                bitmap = RenderFactory.renderImage(mGraphics, image, mPool, resolution);
                mKept.put(key, bitmap);
                trim();
            }
            canvas.drawBitmap(bitmap, new com.brilaro.wdg.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new com.brilaro.wdg.RectF(0, 0, image.getWidth() * scale, image.getHeight() * scale), paint);
        }
    }

    private static String keyOf(RImage image, int width, int height) {
        final float[] matrix = new float[9];
        image.getInnerImageMatrix(matrix);
        final StringBuilder key = new StringBuilder(String.valueOf(image.getFile()));
        key.append('|').append(Arrays.toString(matrix)).append('|').append(width).append('x').append(height);
        final List<? extends FilterSettings> effects = image.getEffects();
        if (effects != null) {
            for (FilterSettings effect : effects) {
                key.append('|').append(effect);
            }
        }
        return key.toString();
    }

    private void trim() {
        final Iterator<Map.Entry<String, IBitmap>> it = mKept.entrySet().iterator();
        while (mKept.size() > MAX_KEPT && it.hasNext()) {
            it.next().getValue().destroy();
            it.remove();
        }
    }

    /**
     * Frees the kept photos.
     */
    public void destroy() {
        synchronized (mKept) {
            for (IBitmap bitmap : mKept.values()) {
                bitmap.destroy();
            }
            mKept.clear();
        }
    }
}
