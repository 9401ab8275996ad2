package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.PixelFormat;

import java.nio.ByteBuffer;

/**
 * An {@link IBitmap} over an Android Bitmap. ARGB_8888 bitmaps hold premultiplied RGBA bytes
 * (PM_RGBA_8888), ALPHA_8 bitmaps one byte a pixel (N8). Destroying hands the bitmap back to the
 * default pool.
 */
public class AndroidBitmap implements IBitmap {
    private final Bitmap mBitmap;
    private ByteBuffer mLocked;
    private boolean mDestroyed;

    private AndroidBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static AndroidBitmap wrap(Bitmap bitmap) {
        return new AndroidBitmap(bitmap);
    }

    /**
     * A new transparent ARGB_8888 bitmap.
     */
    public static AndroidBitmap create(int width, int height) {
        return AndroidGraphics.getInstance().createBitmap(width, height);
    }

    /**
     * The bitmap itself if it is an AndroidBitmap, else an ARGB_8888 copy of its pixels.
     */
    public static AndroidBitmap createAndroidBitmap(IBitmap bitmap) {
        if (bitmap instanceof AndroidBitmap) {
            return (AndroidBitmap) bitmap;
        }
        AndroidBitmap copy = create(bitmap.getWidth(), bitmap.getHeight());
        ByteBuffer src = bitmap.lockData();
        try {
            Bitmap.Config config = bitmap.getPixelFormat().getBitsPerPixel() == 8 ? Bitmap.Config.ALPHA_8
                    : Bitmap.Config.ARGB_8888;
            Bitmap tmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            src.rewind();
            tmp.copyPixelsFromBuffer(src);
            new Canvas(copy.getDelegate()).drawBitmap(tmp, 0, 0, null);
            tmp.recycle();
        } finally {
            bitmap.unlockData();
        }
        return copy;
    }

    public Bitmap getDelegate() {
        return mBitmap;
    }

    public Bitmap unwrap() {
        return mBitmap;
    }

    public Bitmap getPlatformBitmap() {
        return mBitmap;
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    public Dimension getDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public PixelFormat getPixelFormat() {
        return mBitmap.getConfig() == Bitmap.Config.ALPHA_8 ? PixelFormat.N8 : PixelFormat.PM_RGBA_8888;
    }

    @Override
    public IGraphics getGraphics() {
        return AndroidGraphics.getInstance();
    }

    @Override
    public void eraseColor(int color) {
        mBitmap.eraseColor(color);
    }

    /**
     * Copies the pixels into a buffer; unlockData writes the buffer back into the bitmap.
     */
    @Override
    public synchronized ByteBuffer lockData() {
        if (mLocked != null) {
            throw new IllegalStateException("bitmap data is already locked");
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(mBitmap.getRowBytes() * mBitmap.getHeight());
        mBitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        mLocked = buffer;
        return buffer;
    }

    @Override
    public synchronized void unlockData() {
        if (mLocked == null) {
            throw new IllegalStateException("bitmap data is not locked");
        }
        mLocked.rewind();
        if (mBitmap.isMutable()) {
            mBitmap.copyPixelsFromBuffer(mLocked);
        }
        mLocked = null;
    }

    @Override
    public synchronized void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            BitmapPoolFactory.getDefaultPool().giveBack(mBitmap);
        }
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public String toString() {
        return "AndroidBitmap{" + getWidth() + "x" + getHeight() + ", " + mBitmap.getConfig() + "}";
    }
}
