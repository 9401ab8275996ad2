package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;

import std.Err;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Id;

/**
 * Shows an image: a drawable resource, or an image of a data source pool loaded in the
 * background (sampled down to the size of the view). While loading it shows the loading colour,
 * after a failure the error colour; a click on a failed image hands the error to the
 * {@link ErrorHandlerAction}. The image is fitted inside the view, optionally on a fill colour.
 * A selected view is drawn with {@link #drawSelection(Canvas, boolean)}; decorations (views in a
 * corner, e.g. a check box) can be added.
 */
public class ViewImage2 extends FrameLayout implements IViewImageLazy {

    /**
     * Handles a click on an image that failed to load.
     */
    public interface ErrorHandlerAction {
        /**
         * @param retry loads the image again
         */
        void onClickedError(Context context, Err err, ISourceNameProvider sourceNameProvider, Runnable retry);
    }

    /**
     * A decoration in the upper right corner showing whether the image is selected, as a check
     * box.
     */
    public static class SelectionDecoration extends FrameLayout {
        protected final ImageView mImage;
        private boolean mSelected;
        private boolean mCheckboxStyle = true;

        public SelectionDecoration(Context context) {
            super(context);
            mImage = new ImageView(context);
            addView(mImage, new LayoutParams(UIProperties.dipToPix(28), UIProperties.dipToPix(28)));
            setSelected(false);
        }

        /**
         * @param checkbox true to show an empty check box while not selected, false to show only
         *                 the check mark of a selected image
         */
        public void setCheckboxStyle(boolean checkbox) {
            mCheckboxStyle = checkbox;
            setSelected(mSelected);
        }

        @Override
        public void setSelected(boolean selected) {
            mSelected = selected;
            if (selected) {
                mImage.setImageResource(android.R.drawable.checkbox_on_background);
            } else if (mCheckboxStyle) {
                mImage.setImageResource(android.R.drawable.checkbox_off_background);
            } else {
                mImage.setImageDrawable(null);
            }
        }

        @Override
        public boolean isSelected() {
            return mSelected;
        }
    }

    private static volatile ErrorHandlerAction sDefaultErrorHandlerAction;
    private ErrorHandlerAction mErrorHandlerAction;
    private int mContentWidth;
    private int mContentHeight;

    private enum State {
        Empty, Loading, Loaded, Error
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mDst = new RectF();
    private final List<SelectionDecoration> mDecorations = new ArrayList<>();
    private State mState = State.Empty;
    private Drawable mDrawable;
    private Bitmap mBitmap;
    private Err<?> mErr;
    private int mLoadingColor = 0xFF646464;
    private int mErrorColor = 0xFF646464;
    private Integer mFillColor;
    private boolean mSelectionAnimationEnabled = true;
    private boolean mSelectionCheckboxStyle;
    private boolean mInfoButtonEnabled;
    private View mInfoButton;
    private DataSourcePool mPool;
    private Id mId;
    private int mLoadGeneration;
    private boolean mHasClickListener;

    public ViewImage2(Context context) {
        super(context);
        setWillNotDraw(false);
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setStrokeWidth(UIProperties.dipToSubPix(3));
        mSelectionPaint.setColor(0xFF2196F3);
        setOnClickListener(null);
    }

    /**
     * The action for clicks on images that failed to load, for every view without one of its own.
     */
    public static void setDefaultErrorHandlerAction(ErrorHandlerAction action) {
        sDefaultErrorHandlerAction = action;
    }

    /**
     * @return the action for clicks on images that failed to load, null if none is set
     */
    public static ErrorHandlerAction getDefaultErrorHandlerAction() {
        return sDefaultErrorHandlerAction;
    }

    /**
     * The action for clicks on this view when its image failed to load, instead of the default
     * one; null for the default.
     */
    public void setErrorHandlerAction(ErrorHandlerAction action) {
        mErrorHandlerAction = action;
    }

    // ------------------------------------------------------------------ content

    /**
     * Shows the drawable resource.
     */
    public void setImage(int drawableResId) {
        mLoadGeneration++;
        mBitmap = null;
        mErr = null;
        mDrawable = ContextCompat.getDrawable(getContext(), drawableResId);
        mState = mDrawable != null ? State.Loaded : State.Error;
        onContentChanged();
    }

    /**
     * Loads the image with the id from the pool in the background.
     */
    public void setImageAsync(DataSourcePool pool, Id id) {
        mPool = pool;
        mId = id;
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        loadAsync(Exec.inBackground(), () -> decode(pool, id, width, height));
    }

    /**
     * Shows the loading colour, then the bitmap that the loader gives on the executor, or the
     * error colour when it fails.
     */
    protected void loadAsync(std.concurrent.Executor executor, std.Callable<? extends Result<Bitmap, ?>> loader) {
        final int generation = ++mLoadGeneration;
        mDrawable = null;
        mBitmap = null;
        mErr = null;
        mState = State.Loading;
        onContentChanged();
        Task.<Bitmap>create(executor, loader).whenDone(Exec.inMain(), result -> {
            if (generation != mLoadGeneration) {
                return Result.none();
            }
            if (result.isOk()) {
                mBitmap = result.get();
                mState = State.Loaded;
            } else {
                mErr = result.getErr();
                mState = State.Error;
            }
            onContentChanged();
            return Result.none();
        });
    }

    /**
     * Reads the image twice: first its size, then sampled down to about the size given.
     */
    static Result<Bitmap, DSErr> decode(DataSourcePool pool, Id id, int width, int height) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        final Result<BitmapFactory.Options, DSErr> size = DS.read(pool, id, in -> {
            BitmapFactory.decodeStream(in, null, bounds);
            return Result.ok(bounds);
        });
        if (size.hasErr()) {
            return Result.err(size.getErr());
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return Result.err(DSErr.auto(new java.io.IOException("not an image: " + id)));
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= Math.max(1, width)
                && bounds.outHeight / (options.inSampleSize * 2) >= Math.max(1, height)) {
            options.inSampleSize *= 2;
        }
        return DS.read(pool, id, in -> {
            final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap != null ? Result.ok(bitmap) : Result.err(DSErr.auto(new java.io.IOException("cannot decode " + id)));
        });
    }

    private void onContentChanged() {
        setClickable(mHasClickListener || mState == State.Error);
        updateInfoButton();
        invalidate();
    }

    public void setLoadingColor(int color) {
        mLoadingColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        mErrorColor = color;
        invalidate();
    }

    /**
     * Fits the image inside the view, keeping its aspect ratio; the rest stays transparent.
     */
    public void setScaleTypeFitInside() {
        mFillColor = null;
        invalidate();
    }

    /**
     * Fits the image inside the view, keeping its aspect ratio; the rest is filled with the
     * colour.
     */
    public void setScaleTypeFitInsideAndFill(int fillColor) {
        mFillColor = fillColor;
        invalidate();
    }

    // ------------------------------------------------------------------ selection and decorations

    public void setSelectionAnimationEnabled(boolean enabled) {
        mSelectionAnimationEnabled = enabled;
    }

    /**
     * @param checkbox true to show the selection as a check box decoration instead of a frame
     */
    public void setSelectionCheckboxStyle(boolean checkbox) {
        mSelectionCheckboxStyle = checkbox;
        if (checkbox && getDecoration(SelectionDecoration.class) == null) {
            addDecoration(new SelectionDecoration(getContext()));
        }
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        final boolean changed = selected != isSelected();
        super.setSelected(selected);
        for (SelectionDecoration d : mDecorations) {
            d.setSelected(selected);
        }
        if (changed && selected && mSelectionAnimationEnabled) {
            setScaleX(0.9f);
            setScaleY(0.9f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }

    public void addDecoration(SelectionDecoration decoration) {
        mDecorations.add(decoration);
        decoration.setSelected(isSelected());
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        final int margin = UIProperties.GetMarginMin();
        lp.setMargins(margin, margin, margin, margin);
        addView(decoration, lp);
    }

    /**
     * @return the first decoration of exactly this class, null when there is none
     */
    public SelectionDecoration getDecoration(Class<? extends SelectionDecoration> type) {
        for (SelectionDecoration d : mDecorations) {
            if (d.getClass() == type) {
                return d;
            }
        }
        return null;
    }

    /**
     * Removes the decorations of exactly this class.
     */
    public void removeDecoration(Class<? extends SelectionDecoration> type) {
        for (SelectionDecoration d : new ArrayList<>(mDecorations)) {
            if (d.getClass() == type) {
                mDecorations.remove(d);
                removeView(d);
            }
        }
    }

    public void setDecorationsVisibility(int visibility) {
        for (SelectionDecoration d : mDecorations) {
            d.setVisibility(visibility);
        }
    }

    // ------------------------------------------------------------------ info and errors

    /**
     * Shows a button that tells the name and size of a loaded image.
     */
    public void setInfoButtonEnabled(boolean enabled) {
        mInfoButtonEnabled = enabled;
        updateInfoButton();
    }

    private void updateInfoButton() {
        final boolean show = mInfoButtonEnabled && mState == State.Loaded && mBitmap != null;
        if (show && mInfoButton == null) {
            final ImageView info = new ImageView(getContext());
            info.setImageResource(android.R.drawable.ic_dialog_info);
            info.setOnClickListener(v -> showInfo());
            final int size = UIProperties.dipToPix(32);
            addView(info, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
            mInfoButton = info;
        } else if (!show && mInfoButton != null) {
            removeView(mInfoButton);
            mInfoButton = null;
        }
    }

    private void showInfo() {
        final Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            return;
        }
        final DataSourcePool pool = mPool;
        final Id id = mId;
        Task.create(Exec.inBackground(), () -> {
            String name = id == null ? "" : String.valueOf(id.getLastSegment());
            if (pool != null && id != null) {
                final Result<DTO, DSErr> dto = DS.get(pool, id);
                if (dto.isOk() && dto.get().get(DTDisplayName.class).isOk()) {
                    name = dto.get().get(DTDisplayName.class).get();
                }
            }
            return Result.ok(name);
        }).whenDone(Exec.inMain(), r -> {
            final String name = r.isOk() ? r.get() : "";
            Dlg.buildMessage(getContext())
                    .setMessage(name + "\n" + bitmap.getWidth() + " x " + bitmap.getHeight())
                    .addButtonOk(Dialog::dismiss)
                    .create()
                    .show();
            return Result.none();
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(v -> {
            final ErrorHandlerAction action = mErrorHandlerAction != null ? mErrorHandlerAction : sDefaultErrorHandlerAction;
            if (mState == State.Error && mErr != null && action != null) {
                action.onClickedError(getContext(), mErr, Dlg.getDefaultSourceNameProvider(), this::retry);
            } else if (listener != null) {
                listener.onClick(v);
            }
        });
        mHasClickListener = listener != null;
        setClickable(mHasClickListener || mState == State.Error);
    }

    /**
     * @return true when a loaded bitmap is shown
     */
    protected boolean isBitmapShown() {
        return mState == State.Loaded && mBitmap != null;
    }

    /**
     * Loads the image again, after it failed.
     */
    protected void retry() {
        if (mPool != null && mId != null) {
            setImageAsync(mPool, mId);
        }
    }

    /**
     * Sets the size of the content in pixels (e.g. of an image not loaded yet), so that the view
     * measures in its aspect ratio, as large as the measure specs let it; 0 for unknown.
     */
    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (mContentWidth <= 0 || mContentHeight <= 0 || (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int wSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);
        float scale = 1f;
        if (wMode == MeasureSpec.EXACTLY) {
            scale = wSize / (float) mContentWidth;
        } else if (hMode == MeasureSpec.EXACTLY) {
            scale = hSize / (float) mContentHeight;
        } else {
            if (wMode == MeasureSpec.AT_MOST) {
                scale = Math.min(scale, wSize / (float) mContentWidth);
            }
            if (hMode == MeasureSpec.AT_MOST) {
                scale = Math.min(scale, hSize / (float) mContentHeight);
            }
        }
        int width = wMode == MeasureSpec.EXACTLY ? wSize : Math.round(mContentWidth * scale);
        int height = hMode == MeasureSpec.EXACTLY ? hSize : Math.round(mContentHeight * scale);
        if (wMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, wSize);
        }
        if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, hSize);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int l = getPaddingLeft();
        final int t = getPaddingTop();
        final int r = getWidth() - getPaddingRight();
        final int b = getHeight() - getPaddingBottom();
        switch (mState) {
            case Loading:
                canvas.drawColor(mLoadingColor);
                break;
            case Error:
                canvas.drawColor(mErrorColor);
                drawErrorMark(canvas);
                break;
            case Loaded:
                if (mFillColor != null) {
                    canvas.drawColor(mFillColor);
                }
                if (mBitmap != null) {
                    fitInside(mBitmap.getWidth(), mBitmap.getHeight(), l, t, r, b);
                    canvas.drawBitmap(mBitmap, null, mDst, mPaint);
                } else if (mDrawable != null) {
                    final int iw = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : r - l;
                    final int ih = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : b - t;
                    fitInside(iw, ih, l, t, r, b);
                    final Rect bounds = new Rect();
                    mDst.round(bounds);
                    mDrawable.setBounds(bounds);
                    mDrawable.draw(canvas);
                }
                break;
            default:
                break;
        }
        if (!mSelectionCheckboxStyle) {
            drawSelection(canvas, isSelected());
        }
    }

    private void fitInside(int w, int h, int l, int t, int r, int b) {
        final float scale = Math.min((r - l) / (float) Math.max(1, w), (b - t) / (float) Math.max(1, h));
        final float dw = w * scale;
        final float dh = h * scale;
        final float x = l + ((r - l) - dw) / 2f;
        final float y = t + ((b - t) - dh) / 2f;
        mDst.set(x, y, x + dw, y + dh);
    }

    private void drawErrorMark(Canvas canvas) {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.argb(0xA0, 0xFF, 0xFF, 0xFF));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Math.min(getWidth(), getHeight()) / 3f);
        canvas.drawText("!", getWidth() / 2f, getHeight() / 2f - (p.descent() + p.ascent()) / 2f, p);
    }

    /**
     * Draws the selection over the image; the default draws a frame around a selected image.
     */
    protected void drawSelection(Canvas canvas, boolean selected) {
        if (selected) {
            final float inset = mSelectionPaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mSelectionPaint);
        }
    }
}
