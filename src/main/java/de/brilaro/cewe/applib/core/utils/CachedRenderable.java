package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import org.slf4j.LoggerFactory;

/**
 * A picture that is expensive to draw, e.g. the preview of a design, kept as a PNG in the app's
 * cache folder {@value #CACHE_FOLDER} under its stamp, so that it is drawn once. The drawing takes
 * a permit of the given semaphore, which bounds how many are drawn at once.
 */
public class CachedRenderable {

    /** The folder of the app's cache that holds the pictures. */
    public static final String CACHE_FOLDER = "renderables";

    /**
     * Draws the picture.
     */
    public interface Renderer {
        Bitmap render() throws Exception;
    }

    private final File mFile;
    private final Semaphore mSemaphore;
    private final Renderer mRenderer;

    /**
     * @param stamp    names the picture: the same stamp is the same picture
     * @param renderer draws it when the cache has none
     */
    public CachedRenderable(Context context, Semaphore semaphore, int stamp, Renderer renderer) {
        mFile = new File(new File(context.getCacheDir(), CACHE_FOLDER), Integer.toHexString(stamp) + ".png");
        mSemaphore = semaphore;
        mRenderer = renderer;
    }

    /**
     * @return the picture, from the cache or drawn (and then kept)
     */
    public Bitmap render() throws Exception {
        final Bitmap cached = read();
        if (cached != null) {
            return cached;
        }
        mSemaphore.acquire();
        try {
            // another tile of the same stamp may have drawn it meanwhile
            final Bitmap again = read();
            if (again != null) {
                return again;
            }
            final Bitmap bitmap = mRenderer.render();
            write(bitmap);
            return bitmap;
        } finally {
            mSemaphore.release();
        }
    }

    private Bitmap read() {
        return mFile.isFile() ? BitmapFactory.decodeFile(mFile.getAbsolutePath()) : null;
    }

    /**
     * Keeps the picture; a picture that can't be kept is drawn again next time.
     */
    private void write(Bitmap bitmap) {
        final File dir = mFile.getParentFile();
        final File tmp = new File(dir, mFile.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("can't encode " + mFile.getName());
                }
            }
            if (!tmp.renameTo(mFile)) {
                throw new IOException("can't move " + tmp + " to " + mFile);
            }
        } catch (IOException e) {
            tmp.delete();
            LoggerFactory.getLogger(CachedRenderable.class).warn("can't keep {}", mFile, e);
        }
    }
}
