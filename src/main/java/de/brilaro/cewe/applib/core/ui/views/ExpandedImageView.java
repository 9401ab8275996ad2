package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Id;

/**
 * An image enlarged from its thumbnail: it grows from the thumbnail's place to fill this view,
 * over the screen it lies on, with a bar holding a next button below it. Back (or a click, if
 * enabled) shrinks it into the thumbnail again. Hidden while no image is enlarged.
 */
public class ExpandedImageView extends FrameLayout {

    private static final long ZOOM_MS = 300;

    private final ImageView mImage;
    private final FrameLayout mBottomBar;
    private final Button mNextButton;
    private UIController<?> mController;
    private View mThumb;
    private boolean mClickToClose = true;
    private boolean mHideActionBarOnZoom;
    private int mBottomBarVisibility = View.GONE;
    private Thread mLoader;

    public ExpandedImageView(UIController<?> controller) {
        this(controller.getContext(), null);
        mController = controller;
    }

    public ExpandedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBottomBar = new FrameLayout(context);
        mNextButton = new Button(context);
        mNextButton.setText(R.string.button_next);
        mBottomBar.addView(mNextButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        addView(mBottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBottomBar.setVisibility(View.GONE);

        setOnClickListener(v -> {
            if (mClickToClose) {
                closeZoomedImage();
            }
        });
        setVisibility(View.GONE);
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        mImage.setPadding(left, top, right, bottom);
    }

    /**
     * Whether a click on the enlarged image shrinks it.
     */
    public void setClickToCloseEnabled(boolean enabled) {
        mClickToClose = enabled;
    }

    /**
     * Whether the action bar is hidden while an image is enlarged.
     */
    public void setHideActionBarOnZoom(boolean hide) {
        mHideActionBarOnZoom = hide;
    }

    /**
     * The visibility of the bar with the next button while an image is enlarged.
     */
    public void setBottomBarVisibility(int visibility) {
        mBottomBarVisibility = visibility;
        if (getVisibility() == View.VISIBLE) {
            mBottomBar.setVisibility(visibility);
        }
    }

    public void setNextButtonClickListener(OnClickListener listener) {
        mNextButton.setOnClickListener(listener);
    }

    /**
     * Enlarges the drawable from the thumbnail.
     */
    public void zoomImageFromThumb(View thumb, Drawable drawable) {
        mImage.setImageDrawable(drawable);
        zoomFrom(thumb);
    }

    /**
     * Enlarges the drawable that the future makes from the thumbnail: the thumbnail's look is
     * shown at once, the drawable as soon as it is made.
     */
    public void zoomImageFromThumb(View thumb, Future<Drawable> drawable) {
        mImage.setImageDrawable(thumb instanceof ImageView ? ((ImageView) thumb).getDrawable() : null);
        zoomFrom(thumb);
        if (mLoader != null) {
            mLoader.interrupt();
        }
        mLoader = Forked.fork(() -> {
            try {
                Drawable made = drawable.get();
                main.run(() -> {
                    if (mThumb == thumb) {
                        mImage.setImageDrawable(made);
                    }
                });
            } catch (InterruptedException e) {
                drawable.cancel(true);
            } catch (ExecutionException e) {
                LoggerFactory.getLogger(ExpandedImageView.class).warn("could not make the image", e);
            }
        });
    }

    /**
     * Enlarges the image with the id (a photo or a design) from the thumbnail: the thumbnail's
     * look is shown at once, the image in full size as soon as it is loaded.
     *
     * @param frameIndex the frame of a video the thumbnail showed, -1 for a still image; a video
     *                   is enlarged with its preview image
     */
    public void zoomImageFromThumb(View thumb, Id id, int frameIndex) {
        mImage.setImageDrawable(thumb instanceof ImageView ? ((ImageView) thumb).getDrawable() : null);
        zoomFrom(thumb);
        if (mLoader != null) {
            mLoader.interrupt();
        }
        final int width = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
        final int height = Math.max(getHeight(), getResources().getDisplayMetrics().heightPixels);
        mLoader = loadInto(mImage, id, width, height, () -> mThumb == thumb);
    }

    /**
     * Loads the image with the id, fitted into the size, on a thread of its own and shows it in
     * the image view, if still wanted then.
     *
     * @return the loading thread, to interrupt it when the image is no longer wanted
     */
    static Thread loadInto(ImageView target, Id id, int width, int height, java.util.function.BooleanSupplier stillWanted) {
        return Forked.fork(() -> {
            try {
                IBitmap bitmap = BitmapLookAndFeelFactory.fitInside(AndroidGraphics.getInstance(), width, height)
                        .execute(SourceManager.getDSP(), id, null, BitmapLookAndFeel.LoadFlag.UseThumbnails)
                        .getBitmap().get(null);
                if (bitmap == null) {
                    return;
                }
                Bitmap androidBitmap = AndroidBitmap.createAndroidBitmap(bitmap).unwrap();
                main.run(() -> {
                    if (stillWanted.getAsBoolean()) {
                        target.setImageDrawable(new BitmapDrawable(target.getResources(), androidBitmap));
                    }
                });
            } catch (Exception e) {
                LoggerFactory.getLogger(ExpandedImageView.class).warn("could not load " + id, e);
            }
        });
    }

    private void zoomFrom(View thumb) {
        mThumb = thumb;
        setVisibility(View.VISIBLE);
        bringToFront();
        mBottomBar.setVisibility(mBottomBarVisibility);
        showToolBar(false);
        animateBetween(thumb, true, null);
    }

    private void showToolBar(boolean show) {
        if (mHideActionBarOnZoom && mController != null && mController.getToolBar() != null) {
            mController.getToolBar().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A screen left while its image is enlarged (its next button going on) gives the tool bar back.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getVisibility() == View.VISIBLE) {
            showToolBar(true);
        }
    }

    /**
     * Shrinks the enlarged image into its thumbnail; does nothing while none is enlarged.
     */
    public void closeZoomedImage() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (mLoader != null) {
            mLoader.interrupt();
            mLoader = null;
        }
        View thumb = mThumb;
        mThumb = null;
        showToolBar(true);
        animateBetween(thumb, false, () -> {
            setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mImage.setImageDrawable(null);
        });
    }

    /**
     * Shrinks an enlarged image.
     *
     * @return true when an image was enlarged, so the back press is used up
     */
    public boolean onBackButtonPress() {
        if (getVisibility() == View.VISIBLE) {
            closeZoomedImage();
            return true;
        }
        return false;
    }

    /**
     * Scales and moves the image between the thumbnail's place (scaled down) and this view's.
     */
    private void animateBetween(View thumb, boolean grow, Runnable end) {
        Rect from = new Rect();
        Rect to = new Rect();
        if (thumb == null || !thumb.getGlobalVisibleRect(from) || !getGlobalVisibleRect(to) || to.isEmpty()) {
            setAlpha(grow ? 1f : 0f);
            if (end != null) {
                end.run();
            }
            return;
        }
        float scaleX = (float) from.width() / to.width();
        float scaleY = (float) from.height() / to.height();
        float dx = from.centerX() - to.centerX();
        float dy = from.centerY() - to.centerY();
        if (grow) {
            setAlpha(1f);
            mImage.setScaleX(scaleX);
            mImage.setScaleY(scaleY);
            mImage.setTranslationX(dx);
            mImage.setTranslationY(dy);
            mImage.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(ZOOM_MS).start();
        } else {
            mImage.animate().scaleX(scaleX).scaleY(scaleY).translationX(dx).translationY(dy).setDuration(ZOOM_MS)
                    .withEndAction(() -> {
                        mImage.setScaleX(1f);
                        mImage.setScaleY(1f);
                        mImage.setTranslationX(0);
                        mImage.setTranslationY(0);
                        if (end != null) {
                            end.run();
                        }
                    }).start();
        }
    }
}
