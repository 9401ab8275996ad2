/*
 * A view that shows one image loaded by AsyncBitmap, centred in its bounds and sized from the
 * image within the measure constraints. The loader's callbacks store the result in mBitmap and
 * request layout at load start and load completion, so onMeasure reads the new size and onDraw
 * paints the image. Loading is paused on detach and resumed on attach. Minimum width and height
 * are kept in this class's own fields, which onMeasure reads through the overridden getters.
 */
package de.brilaro.cewe.applib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.AsyncBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;

import de.brilaro.wdg.android.AndroidBitmap;

import std.Destroyable;
import std.Optional;

/**
 * Simple view which uses internal the BitmapLookAndFeel to load an image
 *
 */
@Deprecated
public class ViewAsyncBitmap extends View implements Destroyable {

    /**
     * Created once in the constructor; callers set what to load through getAsyncBitmap.
     */
    private final AsyncBitmap mAsyncBitmap;
    /**
     * Null before the first result and after load start, destroy or clearBitmap; onMeasure then
     * uses an empty bitmap.
     */
    private BitmapLookAndFeel.AdvancedBitmapResult mBitmap;
    private float mProgress;
    private int mMiniumHeight;
    private int mMinimumWidth;

    public ViewAsyncBitmap(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
        mAsyncBitmap = AsyncBitmap.create(new AsyncBitmap.BitmapResultLifecycleCallback() {
            @Override
            public void onLoadStart() {
                // Drops the old result and remeasures, so the view shrinks to its minimum size
                // while the new image loads.
                mBitmap = null;
                mProgress = -1;
                requestLayout();
            }

            public void onLoading(float v) {
                mProgress = v;
            }

            @Override
            public void onLoadComplete(BitmapLookAndFeel.AdvancedBitmapResult advancedBitmapResult, Optional<?> optional) {
                mBitmap = advancedBitmapResult;
                // On a non-Ok state the decoder errors are printed, but the result is still kept
                // and layout is requested.
                if (mBitmap.getState() != BitmapLookAndFeel.BitmapResultState.Ok) {
                    for (DecErr decErr : mBitmap.getDecoderError()) {
                        decErr.print();
                    }
                }
                requestLayout();
            }

            @Override
            public void onDestroy() {
                // Clears the result without requesting layout or a redraw.
                mBitmap = null;
            }
        });
    }

    @Override
    public int getMinimumHeight() {
        return mMiniumHeight;
    }

    @Override
    public void setMinimumHeight(int min) {
        // Does not call super, so View's own minimum stays unchanged; only this class's onMeasure
        // reads the value.
        mMiniumHeight = min;
    }

    @Override
    public void setMinimumWidth(int min) {
        mMinimumWidth = min;

    }

    @Override
    public int getMinimumWidth() {
        return mMinimumWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        IBitmap bitmap;
        if (mBitmap == null) {
            // no result yet: measure against an empty bitmap
            bitmap = UtilBitmap.empty();
        } else {
            // A result without a bitmap is measured by the empty bitmap passed as the fallback to
            // get.
            bitmap = mBitmap.getBitmap().get(UtilBitmap.empty());
        }
        // For example, AT_MOST 300 with a 500 px bitmap and a minimum of 100 gives
        // min(max(500,100),300) = 300. UNSPECIFIED with an empty bitmap and a minimum of 50 gives
        // 50, and EXACTLY ignores the bitmap.
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                width = Math.max(bitmap.getWidth(), getMinimumWidth());
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(Math.max(bitmap.getWidth(), getMinimumWidth()), MeasureSpec.getSize(widthMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                // An unknown mode throws on API levels above 17; on older ones it is logged and
                // the dimension becomes 0.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                    throw new InternalError();

                Log.e(ViewAsyncBitmap.class.getName(), "Ignoring broken measurespec.");
                width = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                height = Math.max(bitmap.getHeight(), getMinimumHeight());
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(Math.max(bitmap.getHeight(), getMinimumHeight()), MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                    throw new InternalError();

                Log.e(ViewAsyncBitmap.class.getName(), "Ignoring broken measurespec.");
                height = 0;
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {
            Optional<IBitmap> bitmap = mBitmap.getBitmap();
            if (bitmap.isPresent()) {
                // Converts to a platform bitmap on every draw.
                Bitmap platformBitmap = AndroidBitmap.createAndroidBitmap(bitmap.get()).getPlatformBitmap();
                //center
                canvas.drawBitmap(platformBitmap, getWidth() / 2 - platformBitmap.getWidth() / 2, getHeight() / 2 - platformBitmap.getHeight() / 2, null);
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ties loading to window attachment: paused on detach and resumed on the next attach.
        mAsyncBitmap.onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAsyncBitmap.onResume();
    }

    /**
     * Get the async bitmap which loads the image of this view
     */
    public AsyncBitmap getAsyncBitmap() {
        return mAsyncBitmap;
    }

    /**
     * Get the current bitmap result, which can be empty or present
     */
    public Optional<BitmapLookAndFeel.AdvancedBitmapResult> getBitmap() {
        return Optional.some(mBitmap);
    }

    public void clearBitmap() {
        // Drops only the reference; no layout or redraw is requested here.
        mBitmap = null;
    }

    @Override
    public void destroy() {
        // Same effect as clearBitmap; the AsyncBitmap itself is not touched.
        mBitmap = null;
    }
}
