package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the default pool of bitmaps. While pooling is enabled, destroyed bitmaps are kept and
 * handed out again for the next request of the same size and config, which saves allocations
 * when thumbnails of one size are decoded again and again.
 */
public final class BitmapPoolFactory {

    /**
     * Bitmaps kept for reuse, at most MAX_BYTES in total.
     */
    public static final class BitmapPool {
        private static final long MAX_BYTES = 32L * 1024 * 1024;
        private final List<Bitmap> mFree = new ArrayList<>();
        private long mBytes;

        /**
         * A cleared (fully transparent) mutable bitmap of that size and config: a kept one if
         * there is one, else a new one.
         */
        public Bitmap borrowBitmap(int width, int height, Bitmap.Config config) {
            synchronized (mFree) {
                Iterator<Bitmap> it = mFree.iterator();
                while (it.hasNext()) {
                    Bitmap b = it.next();
                    if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == config) {
                        it.remove();
                        mBytes -= b.getByteCount();
                        b.eraseColor(Color.TRANSPARENT);
                        return b;
                    }
                }
            }
            return Bitmap.createBitmap(width, height, config);
        }

        /**
         * Takes a bitmap back. It is kept while pooling is enabled and there is room, otherwise
         * recycled. The caller must not use it any more.
         */
        public void giveBack(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            synchronized (mFree) {
                if (sPooling && bitmap.isMutable() && mBytes + bitmap.getByteCount() <= MAX_BYTES) {
                    mFree.add(bitmap);
                    mBytes += bitmap.getByteCount();
                    return;
                }
            }
            bitmap.recycle();
        }

        /**
         * Recycles every kept bitmap.
         */
        public void clear() {
            synchronized (mFree) {
                for (Bitmap b : mFree) {
                    b.recycle();
                }
                mFree.clear();
                mBytes = 0;
            }
        }
    }

    private static final BitmapPool sDefaultPool = new BitmapPool();
    private static volatile boolean sPooling = true;

    private BitmapPoolFactory() {
    }

    public static BitmapPool getDefaultPool() {
        return sDefaultPool;
    }

    public static boolean isPoolingEnabled() {
        return sPooling;
    }

    public static void enablePooling() {
        sPooling = true;
    }

    /**
     * Stops keeping bitmaps and frees the kept ones, e.g. while memory is needed elsewhere.
     */
    public static void disablePooling() {
        sPooling = false;
        sDefaultPool.clear();
    }
}
