package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.core.concurrent.Forked;

/**
 * A frame that shows a resource image, loaded off the main thread, beneath the views that a layout
 * places in it (a teaser's brand flag and partner logo), and tells a listener when the image is
 * shown or could not be loaded.
 */
public class ViewResourceImage extends FrameLayout {

    /** How the image fits the frame: the scale types of {@link ImageView}. */
    public enum ScaleType {
        MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    /**
     * Told about the outcome of each load, on the main thread.
     */
    public interface OnImageLoaded {
        void onImageLoaded();

        void onImageLoadingFailure();
    }

    private final ImageView mImage;
    private OnImageLoaded mOnImageLoaded;
    /** Counts the loads, so that only the latest one is shown. */
    private int mLoad;

    public ViewResourceImage(Context context) {
        this(context, null);
    }

    public ViewResourceImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewResourceImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImage = new ImageView(context);
        addView(mImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnImageLoaded(OnImageLoaded onImageLoaded) {
        mOnImageLoaded = onImageLoaded;
    }

    public void setImageScaleType(ScaleType scaleType) {
        mImage.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    /**
     * Loads the image in the background; call on the main thread.
     */
    public void setImageResource(int resId) {
        final int load = ++mLoad;
        final Context context = getContext();
        Forked.fork(() -> {
            Drawable drawable;
            try {
                drawable = context.getResources().getDrawable(resId, context.getTheme());
            } catch (Resources.NotFoundException e) {
                drawable = null;
            }
            final Drawable loaded = drawable;
            main.runLater(() -> {
                if (load != mLoad) {
                    return;
                }
                final OnImageLoaded listener = mOnImageLoaded;
                if (loaded == null) {
                    if (listener != null) {
                        listener.onImageLoadingFailure();
                    }
                    return;
                }
                mImage.setImageDrawable(loaded);
                if (listener != null) {
                    listener.onImageLoaded();
                }
            });
        });
    }
}
