package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.wdg.android.AndroidBitmap;

/**
 * Progress of an order with previews: above the bar of {@link ViewProgressNew}, the page or photo
 * that was produced last, with its product's name. Once the order's files are sent, the last
 * preview flies up out of the view (the upload animation); who waits for the end of the order
 * hands a runnable to {@link #setOnUploadAnimationFinishedRunnable}. Called on the main thread.
 */
public class ViewPrepareProgress extends LinearLayout {

    private static final long UPLOAD_ANIMATION_MS = 700;

    private final boolean mAnimateUpload;
    private final ImageView mPreview;
    private final ViewProgressNew mProgress;
    private Bitmap mShown;
    private boolean mUploadAnimationStarted;
    private boolean mUploadAnimationFinished;
    private Runnable mOnUploadAnimationFinished;

    /**
     * @param ppe           the previews' source, which the screen asks for the bitmaps shown here
     * @param animateUpload true to let the preview fly out when the files are sent; false to end
     *                      at once
     */
    public ViewPrepareProgress(UIController<?> controller, PPE_Fulfillment ppe, boolean animateUpload) {
        super(controller.getContext());
        mAnimateUpload = animateUpload;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mPreview = new ImageView(getContext());
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPreview.setAdjustViewBounds(true);
        int size = UIProperties.dipToPix(240);
        LayoutParams previewParams = new LayoutParams(LayoutParams.MATCH_PARENT, size);
        previewParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mPreview, previewParams);

        mProgress = new ViewProgressNew(getContext());
        addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Moves the bar; when the order reaches its confirmation (all files sent), the upload
     * animation starts.
     *
     * @param last the progress before this one, null for the first
     */
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress,
                           XTCIFulfillmentProcessor.FulfillmentProgress last) {
        mProgress.onProgress(progress);
        boolean entersConfirm = progress.getCurrentStage() == XTCIFulfillmentProcessor.PurchaseProgressStage.CONFIRM
                && (last == null || last.getCurrentStage() != XTCIFulfillmentProcessor.PurchaseProgressStage.CONFIRM);
        if (entersConfirm) {
            startUploadAnimation();
        }
    }

    /**
     * Shows the bitmap as the current preview and the product's name under the bar. The view
     * keeps its own copy; the caller still owns the bitmap.
     */
    public void displayCurrentPreview(IBitmap bitmap, String articleName) {
        if (bitmap == null) {
            return;
        }
        Bitmap platform = AndroidBitmap.createAndroidBitmap(bitmap).getPlatformBitmap();
        Bitmap copy = platform.copy(Bitmap.Config.ARGB_8888, false);
        mPreview.setImageBitmap(copy);
        mPreview.setTranslationY(0f);
        mPreview.setAlpha(1f);
        if (mShown != null && mShown != copy) {
            mShown.recycle();
        }
        mShown = copy;
        mProgress.setNextProduct(articleName);
    }

    /**
     * The runnable runs on the main thread once the upload animation is over: at once if it is
     * over already; an animation not yet started starts now.
     */
    public void setOnUploadAnimationFinishedRunnable(Runnable runnable) {
        mOnUploadAnimationFinished = runnable;
        if (mUploadAnimationFinished) {
            runFinished();
        } else if (!mUploadAnimationStarted) {
            startUploadAnimation();
        }
    }

    private void startUploadAnimation() {
        if (mUploadAnimationStarted) {
            return;
        }
        mUploadAnimationStarted = true;
        if (!mAnimateUpload || mPreview.getDrawable() == null) {
            onUploadAnimationEnd();
            return;
        }
        mPreview.animate()
                .translationY(-(mPreview.getBottom() + UIProperties.dipToPix(48)))
                .alpha(0f)
                .setDuration(UPLOAD_ANIMATION_MS)
                .withEndAction(this::onUploadAnimationEnd)
                .start();
    }

    private void onUploadAnimationEnd() {
        mUploadAnimationFinished = true;
        runFinished();
    }

    private void runFinished() {
        Runnable r = mOnUploadAnimationFinished;
        mOnUploadAnimationFinished = null;
        if (r != null) {
            r.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPreview.animate().cancel();
        if (mUploadAnimationStarted && !mUploadAnimationFinished) {
            onUploadAnimationEnd();
        }
        mPreview.setImageDrawable(null);
        if (mShown != null) {
            mShown.recycle();
            mShown = null;
        }
    }
}
