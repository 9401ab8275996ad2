package de.brilaro.cewe.applib.print.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Draws a print: the paper in the print's shape, upright or across as the photo is, centred in
 * the bounds, and the photo on it. A classic print has its format's sides and shows the middle of
 * the photo; a print in the photo's own aspect ratio shows the whole photo. The photo is loaded
 * in the background (its preview when there is one); until then the paper alone is drawn.
 * Subclasses draw the paper and what lies over the photo.
 */
public abstract class AbsPrintDrawable extends Drawable {

    /** The longest side the photo is loaded with when it has no preview. */
    private static final int MAX_PHOTO_SIDE = 1024;

    private final Context mContext;
    protected final Paint mPhotoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private volatile Print mPrint;
    private volatile PrintType mFormat;
    private volatile Bitmap mPhoto;

    protected AbsPrintDrawable(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Shows the print; its photo is read from the pool, or from its preview when there is one.
     */
    public void setPrint(DataSourcePool pool, Print print, ImagePreview preview) {
        mPrint = print;
        mPhoto = null;
        invalidateSelf();
        final Id photo = print.resource().get();
        Forked.forkRun(() -> {
            final PrintType format = PrintType.fromArticleId(mContext, parseArticle(print));
            Bitmap loaded = null;
            try {
                IBitmap bitmap = preview != null ? preview.decode(AndroidGraphics.getInstance())
                        : BitmapLookAndFeelFactory.fitInside(AndroidGraphics.getInstance(), MAX_PHOTO_SIDE, MAX_PHOTO_SIDE)
                        .execute(pool, photo, StandardBitmapLoader.EXACT).getBitmap().asNullable();
                if (bitmap != null) {
                    loaded = AndroidBitmap.createAndroidBitmap(bitmap).unwrap();
                }
            } catch (RuntimeException e) {
                Log.w(AbsPrintDrawable.class, "photo of the print not loaded", e);
            }
            final Bitmap result = loaded;
            main.runLater(() -> {
                if (mPrint == print) {
                    mFormat = format;
                    mPhoto = result;
                    invalidateSelf();
                }
            });
        });
    }

    private static int parseArticle(Print print) {
        try {
            return Integer.parseInt(print.articleId().get());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Print getPrint() {
        return mPrint;
    }

    /**
     * @return the photo, null while it is not loaded
     */
    protected Bitmap getPhoto() {
        return mPhoto;
    }

    /**
     * @return width / height of the paper: the format's (turned as the photo is) for a classic
     *         print, the photo's for one in the photo's own aspect ratio; 1 while neither is known
     */
    protected float getPaperAspect() {
        final Bitmap photo = mPhoto;
        final PrintType format = mFormat;
        final Print print = mPrint;
        final boolean landscape = photo != null && photo.getWidth() > photo.getHeight();
        if (print != null && print.aspectRatio().get() == PrintAspectRatio.ORIGINAL && photo != null) {
            return photo.getWidth() / (float) photo.getHeight();
        }
        if (format != null && format.getSize().x > 0 && format.getSize().y > 0) {
            PointF size = format.getSize();
            return landscape ? size.y / size.x : size.x / size.y;
        }
        return photo != null ? photo.getWidth() / (float) photo.getHeight() : 1f;
    }

    /**
     * @return the paper's place: as large as fits the bounds, centred
     */
    protected RectF getPaperRect() {
        final Rect bounds = getBounds();
        final float aspect = getPaperAspect();
        float width = bounds.width();
        float height = width / aspect;
        if (height > bounds.height()) {
            height = bounds.height();
            width = height * aspect;
        }
        final float left = bounds.exactCenterX() - width / 2;
        final float top = bounds.exactCenterY() - height / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * @return the part of the photo (in its pixels) that the paper shows: the middle part of the
     *         paper's aspect ratio
     */
    protected Rect getPhotoCrop(Bitmap photo, float paperAspect) {
        final float photoAspect = photo.getWidth() / (float) photo.getHeight();
        if (photoAspect > paperAspect) {
            int width = Math.round(photo.getHeight() * paperAspect);
            int left = (photo.getWidth() - width) / 2;
            return new Rect(left, 0, left + width, photo.getHeight());
        }
        int height = Math.round(photo.getWidth() / paperAspect);
        int top = (photo.getHeight() - height) / 2;
        return new Rect(0, top, photo.getWidth(), top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds().isEmpty()) {
            return;
        }
        final RectF paper = getPaperRect();
        drawPaper(canvas, paper);
        final Bitmap photo = mPhoto;
        if (photo != null) {
            drawPhoto(canvas, paper, photo);
        }
    }

    /**
     * Draws the paper under the photo.
     */
    protected abstract void drawPaper(Canvas canvas, RectF paper);

    /**
     * Draws the photo on the paper: the part the print shows, filling it.
     */
    protected void drawPhoto(Canvas canvas, RectF paper, Bitmap photo) {
        canvas.drawBitmap(photo, getPhotoCrop(photo, paper.width() / paper.height()), paper, mPhotoPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPhotoPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPhotoPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        final Bitmap photo = mPhoto;
        return photo != null ? photo.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        final Bitmap photo = mPhoto;
        return photo != null ? photo.getHeight() : -1;
    }
}
