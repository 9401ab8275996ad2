/*
 * Shows an animated progress spinner from the loading callback until a bitmap, an error or a
 * detach arrives, reusing BaseUniImage's display path and its remembered scale type.
 */
package de.brilaro.uni_image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

/**
 * The UniImage shows a progress spinner while the image is loading.
 */
public class UniImage extends BaseUniImage {

    private Drawable mProgressDrawable;

    public UniImage(Context context) {
        this(context, null);
    }

    public UniImage(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UniImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected Drawable createProgressDrawable(){
        // Tints the theme's AppCompat progress bar drawable with colorAccent, falling back to
        // 0x80808080 when the theme does not define it.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int mainColor = a.getColor(0, 0x80808080);
        a.recycle();

        a = getContext().obtainStyledAttributes(R.style.Widget_AppCompat_ProgressBar, new int[]{ android.R.attr.indeterminateDrawable });
        int resId = a.getResourceId(0, 0);
        a.recycle();

        Drawable spinner;
        // Context.getDrawable(int) exists only from Lollipop on; older versions go through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            spinner = getContext().getDrawable(resId);
        }else{
            spinner = getContext().getResources().getDrawable(resId);
        }
        spinner.setVisible(true, true);
        spinner.setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP));
        return spinner;
    }

    /**
     * Stops the animation and forgets the drawable; the spinner stays in the view until another
     * image replaces it.
     */
    protected void stopProgress(){
        if(mProgressDrawable == null){
            return;
        }

        if(mProgressDrawable instanceof Animatable){
            ((Animatable)mProgressDrawable).stop();

        }
        mProgressDrawable = null;
    }

    @Override
    protected void onLoading(String uri) {
        super.onLoading(uri);
        // One spinner per load, so repeated loading callbacks keep the running one. Setting it as
        // the drawable also frees the previously owned bitmap.
        if (mProgressDrawable == null) {
            mProgressDrawable = createProgressDrawable();
            setImageDrawable(mProgressDrawable);
            // override false keeps mImageScale, which onBitmap restores once the image arrives.
            setScaleType(ScaleType.CENTER, false);
            if(mProgressDrawable instanceof Animatable){
                ((Animatable) mProgressDrawable).start();

            }
        }
    }

    @Override
    protected void onError(Throwable t) {
        super.onError(t);
        stopProgress();
    }

    @Override
    protected void onBitmap(Bitmap bitmap) {
        // super only posts the display, so the spinner is stopped here before the bitmap is
        // actually shown.
        super.onBitmap(bitmap);
        stopProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the spinner on detach lets the next loading callback after reattaching create
        // and start a fresh one.
        stopProgress();
    }
}
