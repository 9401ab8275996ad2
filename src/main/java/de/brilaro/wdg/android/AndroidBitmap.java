package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.PixelFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * An {@link IBitmap} over an Android Bitmap. ARGB_8888 bitmaps hand out premultiplied RGBA bytes
 * (PM_RGBA_8888), also on hosts whose bitmaps hold them as BGRA; ALPHA_8 bitmaps one byte a pixel
 * (N8). Destroying hands the bitmap back to the default pool.
 */
public class AndroidBitmap implements IBitmap {
    /** Whether this host's ARGB_8888 bitmaps hold their bytes as B, G, R, A; null until probed. */
    private static Boolean sHoldsBgra;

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
            if (wrap(tmp).isSwapped()) {
                ByteBuffer bytes = ByteBuffer.allocateDirect(src.remaining());
                bytes.put(src);
                bytes.rewind();
                swapRedBlue(bytes);
                src = bytes;
            }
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
        if (isSwapped()) {
            swapRedBlue(buffer);
        }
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
            if (isSwapped()) {
                swapRedBlue(mLocked);
            }
            mBitmap.copyPixelsFromBuffer(mLocked);
        }
        mLocked = null;
    }

    /**
     * @return whether the bitmap holds its bytes in another order than it hands them out
     */
    private boolean isSwapped() {
        synchronized (AndroidBitmap.class) {
            if (sHoldsBgra == null) {
                Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                probe.eraseColor(Color.RED);
                ByteBuffer bytes = ByteBuffer.allocate(4);
                probe.copyPixelsToBuffer(bytes);
                probe.recycle();
                sHoldsBgra = (bytes.get(0) & 0xFF) == 0;
            }
        }
        return sHoldsBgra && mBitmap.getConfig() == Bitmap.Config.ARGB_8888;
    }

    /**
     * Swaps the first and the third byte of each pixel: BGRA becomes RGBA and back.
     */
    private static void swapRedBlue(ByteBuffer buffer) {
        IntBuffer pixels = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        for (int i = 0; i < pixels.limit(); i++) {
            int v = pixels.get(i);
            pixels.put(i, (v & 0xFF00FF00) | ((v >>> 16) & 0xFF) | ((v & 0xFF) << 16));
        }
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
