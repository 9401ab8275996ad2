/*
 * Stand-in for the Java side of the app's native grendel renderer (an EGL/OpenGL engine that is not
 * rebuilt here). A context renders a scene of de.brilaro.grendel.xml elements into a frame of the
 * given size with android.graphics, and shows the frame on its surface when swapped. Images come
 * from the input bindings it was created with.
 */
package de.brilaro.grendel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import de.brilaro.grendel.integration.ContextInputBindings;
import de.brilaro.grendel.integration.Input;
import de.brilaro.grendel.integration.InputBindings;
import de.brilaro.grendel.xml.Element;

import org.slf4j.LoggerFactory;

public class Context {

    private static final ThreadLocal<Context> sCurrent = new ThreadLocal<>();

    private final InputBindings mBindings;
    private final Context mShared;
    private final Surface mSurface;
    private Bitmap mFrame;

    /**
     * Prepares the display connection once per process. This stand-in draws with the CPU, so there
     * is nothing to prepare and it always succeeds.
     *
     * @return true when contexts can be created
     */
    public static boolean initEGL() {
        return true;
    }

    /**
     * @param bindings the source of the images; the context owns them and deletes them with itself
     * @param width    frame width in pixels
     * @param height   frame height in pixels
     * @param shared   a context whose inputs this one may use, or null
     * @param surface  where swap shows the frame, or null for an offscreen context
     */
    public Context(InputBindings bindings, int width, int height, Context shared, Surface surface) {
        mBindings = bindings;
        mShared = shared;
        mSurface = surface;
        mFrame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (bindings instanceof ContextInputBindings) {
            ((ContextInputBindings) bindings).bind(this);
        }
    }

    public synchronized int getWidth() {
        return mFrame != null ? mFrame.getWidth() : 0;
    }

    public synchronized int getHeight() {
        return mFrame != null ? mFrame.getHeight() : 0;
    }

    /**
     * @return the bindings, or those of the shared context when this one has none
     */
    public InputBindings getBindings() {
        if (mBindings == null && mShared != null) {
            return mShared.getBindings();
        }
        return mBindings;
    }

    /**
     * Draws the scene into a cleared frame.
     */
    public synchronized void render(Element root) {
        if (mFrame == null) {
            throw new IllegalStateException("context deleted");
        }
        mFrame.eraseColor(0);
        Canvas canvas = new Canvas(mFrame);
        root.draw(canvas, this);
    }

    /**
     * Shows the last rendered frame on the surface. An offscreen context keeps it for screenshot.
     */
    public synchronized void swap() {
        if (mFrame == null || mSurface == null || !mSurface.isValid()) {
            return;
        }
        try {
            Canvas canvas = mSurface.lockCanvas(null);
            try {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(mFrame, 0f, 0f, null);
            } finally {
                mSurface.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(Context.class).warn("frame not shown", e);
        }
    }

    /**
     * Copies the last rendered frame into the bitmap, scaled to its size.
     */
    public synchronized void screenshot(Bitmap out) {
        if (mFrame == null) {
            throw new IllegalStateException("context deleted");
        }
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(mFrame, null, new Rect(0, 0, out.getWidth(), out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Uploads a copy of the bitmap as an input of this context.
     *
     * @param ltrbRegion the part of the bitmap that holds the image; all zero for the whole bitmap
     */
    public Input createInput(Bitmap bitmap, double[] ltrbRegion) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("no bitmap to upload");
        }
        return new Input(bitmap.copy(Bitmap.Config.ARGB_8888, false), ltrbRegion);
    }

    /**
     * Makes this context the current one of the calling thread.
     */
    public void makeCurrent() {
        sCurrent.set(this);
    }

    /**
     * Leaves the calling thread without a current context.
     */
    public static void makeNoneCurrent() {
        sCurrent.remove();
    }

    /**
     * Frees the frame and deletes the bindings. Deleting twice does nothing.
     */
    public void delete() {
        synchronized (this) {
            if (mFrame == null) {
                return;
            }
            mFrame.recycle();
            mFrame = null;
        }
        if (sCurrent.get() == this) {
            sCurrent.remove();
        }
        if (mBindings != null) {
            mBindings.delete();
        }
    }

    /**
     * Draws the image with the given id from the bindings into dst, in a resolution fit for the
     * size that dst has on the frame. Draws nothing when there are no bindings.
     */
    public void drawInput(Canvas canvas, String id, RectF dst, Paint paint) {
        InputBindings bindings = getBindings();
        if (bindings == null) {
            return;
        }
        int[] size = new int[2];
        bindings.getBitmapSize(id, size);
        if (size[0] <= 0 || size[1] <= 0) {
            return;
        }
        float[] corners = {dst.left, dst.top, dst.right, dst.top, dst.left, dst.bottom};
        canvas.getMatrix().mapPoints(corners);
        double outWidth = Math.max(1, Math.hypot(corners[2] - corners[0], corners[3] - corners[1]));
        double outHeight = Math.max(1, Math.hypot(corners[4] - corners[0], corners[5] - corners[1]));
        double[] region = {0, 0, size[0], size[1]};
        Input input = bindings.getBitmap(id, new double[]{outWidth, outHeight}, region);
        Bitmap bitmap = input != null ? input.getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        double[] r = input.getRegion();
        Rect src = new Rect((int) r[0], (int) r[1], (int) Math.ceil(r[2]), (int) Math.ceil(r[3]));
        canvas.drawBitmap(bitmap, src, dst, paint);
    }
}
