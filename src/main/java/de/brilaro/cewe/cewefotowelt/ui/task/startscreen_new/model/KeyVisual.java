package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The picture that stands for a product on its start screen tile.
 */
public class KeyVisual {

    private final int mImageRes;

    public KeyVisual(int imageRes) {
        mImageRes = imageRes;
    }

    /**
     * @return the illustration of the app: its icon
     */
    public static KeyVisual getKeyVisualIlle(Context context) {
        return new KeyVisual(context.getApplicationInfo().icon);
    }

    public int getImageRes() {
        return mImageRes;
    }

    /**
     * Decodes the picture, at most the given size; call off the main thread.
     */
    public Bitmap loadBitmap(Context context, int maxWidth, int maxHeight) throws KeyVisualGenerator.DecodingException, InterruptedException {
        return KeyVisualGenerator.generate(context, mImageRes, maxWidth, maxHeight);
    }
}
