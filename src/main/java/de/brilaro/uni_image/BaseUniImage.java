/*
 * Image view that hands uris to a pluggable ImageLoader and shows the bitmaps it reports back. The
 * IOBinding and the loader come from XML class-name attributes or from defaults, and the binding
 * is also handed to the loader. Every setImageURI or setImageLoader installs a fresh
 * MyLoaderListener; each callback is posted to the main thread and dropped unless its listener is
 * still the current one, so results of superseded loads never reach the view. Bitmaps delivered
 * this way become owned and are recycled once another image replaces them, while size hints and
 * attach events are forwarded to the loader.
 */
package de.brilaro.uni_image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.impl.HttpIOBinding;
import de.brilaro.uni_image.impl.ImageLoaderWDG2;

public class BaseUniImage extends AppCompatImageView {

    /**
     * All callbacks, displays and recycles go through this main-looper handler via the overridden
     * post, so they run on the UI thread in posting order.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    ImageLoader mImageLoader;
    /**
     * Identity of the current load, compared by reference to discard stale callbacks.
     */
    MyLoaderListener mListener;
    IOBinding mIOBinding;
    OnLoadingListener mOnLoadingListener;
    OnErrorListener mOnErrorListener;
    /**
     * Bitmap last shown by onBitmap; freeOwnedBitmap recycles it when another image replaces it.
     */
    Bitmap mOwnedBitmap;
    /**
     * Scale type chosen by the user, kept apart from any temporary one a subclass sets while a
     * placeholder is shown.
     */
    ScaleType mImageScale;

    public BaseUniImage(Context context) {
        this(context, null);
    }

    public BaseUniImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUniImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImageScale = this.getScaleType();
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BaseUniImage);
        try{
            // setIOBinding runs while the loader is still null, so it only stores the binding;
            // setImageLoader then passes it on.
            String ioBindingClass = a.getString(R.styleable.BaseUniImage_ioBindingClass);
            if(ioBindingClass != null){
                setIOBinding((IOBinding) constructInstance(ioBindingClass));
            }else{
                setIOBinding(new HttpIOBinding());
            }

            String imageLoaderClass = a.getString(R.styleable.BaseUniImage_imageComponentClass);
            if(imageLoaderClass != null){
                setImageLoader((ImageLoader) constructInstance(imageLoaderClass));
            }else{
                setImageLoader(new ImageLoaderWDG2());
            }

            String uri = a.getString(R.styleable.BaseUniImage_uri);
            // A missing uri attribute takes the null path and clears the image.
            setImageURI(uri);
        }finally {
            a.recycle();
        }
    }

    /**
     * The named class needs a public no-argument constructor; any reflection failure becomes a
     * RuntimeException, which fails construction of the view.
     */
    private Object constructInstance(String className){
        if(className == null){
            return null;
        }

        try {
            Class<?> aClass = Class.forName(className);
            return aClass.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Override the scale type method to remember our own scale type
     * @param scaleType
     * @param override
     */
    protected void setScaleType(ScaleType scaleType, boolean override){
        // With override false the view changes its scale type without touching mImageScale, so
        // onBitmap later restores the earlier choice.
        if(override){
            mImageScale = scaleType;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        setScaleType(scaleType, true);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri == null ? null : uri.toString());
    }

    /**
     * Set the uri of an image file.
     * Uris the IOBinding can handle are loaded by the image loader, all others are
     * passed to the plain ImageView.
     *
     * @param uri
     */
    public void setImageURI(String uri, Header... headers){
        // a new listener makes the callbacks of earlier loads stale
        mImageLoader.setStateChangeListener(mListener = new MyLoaderListener());

        // Also clears the loader's uri and shows no bitmap.
        if(uri == null){
            mImageLoader.setImageURI(null);
            onBitmap(null);
            return;
        }
        // Headers reach only the loader; the plain ImageView path ignores them.
        if(mIOBinding.canHandle(uri)) {
            mImageLoader.setImageURI(uri, headers);
        }else{
            Log.e(getClass(), "Cannot handle uri: " + uri);
            onBitmap(null);
            // queued behind the clearing post of onBitmap, so the plain image is not cleared again;
            // dropped like a loader bitmap if a newer uri was set meanwhile
            final MyLoaderListener listener = mListener;
            post(() -> {
                if(listener == mListener){
                    BaseUniImage.super.setImageURI(Uri.parse(uri));
                }
            });
        }
    }

    protected void freeOwnedBitmap() {
        if(mOwnedBitmap != null){
            final Bitmap bitmap = mOwnedBitmap;
            // Recycling is posted, so it runs after the replacing call has already swapped the
            // view's image.
            post(() -> bitmap.recycle());
            mOwnedBitmap = null;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // super runs first, so the old owned bitmap is released only after the view holds the new
        // image; onBitmap sets mOwnedBitmap again afterwards.
        super.setImageBitmap(bm);
        freeOwnedBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        freeOwnedBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        freeOwnedBitmap();
    }

    public IOBinding getIOBinding() {
        return mIOBinding;
    }

    /**
     * Works before or after setImageLoader; either way the loader ends up with the latest binding.
     */
    public void setIOBinding(IOBinding IOBinding) {
        this.mIOBinding = IOBinding;
        if(mImageLoader != null) {
            mImageLoader.setIOBinding(IOBinding);
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
        // A new listener here means callbacks still coming from the previous loader are dropped.
        mImageLoader.setStateChangeListener(mListener = new MyLoaderListener());
        mImageLoader.setIOBinding(mIOBinding);

    }

    protected void onError(Throwable t) {
        if(mOnErrorListener != null){
            mOnErrorListener.onError(t);
        }
    }

    protected void onBitmap(Bitmap bitmap){
        // The captured listener is checked again when the runnable runs, because a new uri may
        // arrive between post and execution. mOwnedBitmap is assigned after setImageBitmap because
        // that call frees whatever is owned at that moment; in the reverse order the new bitmap
        // would be recycled at once. A null bitmap clears the image and owns nothing.
        final MyLoaderListener listener = mListener;
        post(() -> {
            if(listener != mListener){
                return;
            }
            setImageBitmap(bitmap);
            // restore the remembered scale type
            BaseUniImage.super.setScaleType(mImageScale);
            mOwnedBitmap = bitmap;
        });
    }

    protected void onLoading(String uri) {
        Log.d(getClass(), "Loading " + uri);
        if(mOnLoadingListener != null){
            mOnLoadingListener.onLoading(uri);
        }
    }

    @Override
    public boolean post(Runnable action) {
        // Replaces View.post so runnables go straight to the main looper whether or not the view
        // is attached.
        return mHandler.post(action);
    }

    /**
     * Forwards the available size as a hint to the ImageLoader, depending on the current scale type.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode, e.g. 300 by 200 under FIT_CENTER gives
        // notifySizeConstraints(-300, -200), under CENTER_CROP or FIT_XY (300, 200), and under
        // CENTER (0, 0).
        int availWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Switches on mImageScale, not the current scale type, so a placeholder's temporary CENTER
        // does not change the hint.
        switch (mImageScale){
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_END:
            case FIT_START:
                mImageLoader.notifySizeConstraints(-availWidth, -availHeight);
            break;
            case CENTER_CROP:
                mImageLoader.notifySizeConstraints(availWidth, availHeight);
            break;
            case CENTER:
                mImageLoader.notifySizeConstraints(0, 0);
                break;
            case FIT_XY:
                mImageLoader.notifySizeConstraints(availWidth, availHeight);
            break;
            case MATRIX:
                // Thrown during measurement, so MATRIX cannot be used with this view.
                throw new NotYetImplementedException("matrix scale not implemented");
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.mOnErrorListener = onErrorListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.mOnLoadingListener = onLoadingListener;
    }

    public interface OnErrorListener{
        void onError(Throwable t);
    }

    public interface OnLoadingListener{
        void onLoading(String uri);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mImageLoader != null){
            mImageLoader.notifyDetachedFromWindow();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mImageLoader != null){
            mImageLoader.notifyAttachedToWindow();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        // A temporary detach is reported to the loader as a detach, and its end as an attach.
        super.onStartTemporaryDetach();
        if(mImageLoader != null){
            mImageLoader.notifyDetachedFromWindow();
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if(mImageLoader != null){
            mImageLoader.notifyAttachedToWindow();
        }
    }

    /**
     * Each instance stands for one load; every callback is posted first and checked on the main
     * thread, where mListener is also replaced.
     */
    class MyLoaderListener implements ImageLoader.StateChangeListener {

        boolean isCurrentListener(){
            return MyLoaderListener.this == mListener;
        }

        @Override
        public void loading(String uri, Header... headers) {
            post(() -> {
                if(isCurrentListener()) {
                    onLoading(uri);
                }
            });
        }

        @Override
        public void preview(Bitmap bitmap) {
            // Preview and final image take the same path; onBitmap posts once more and checks its
            // own captured listener.
            post(() -> {
                if(isCurrentListener()) {
                    onBitmap(bitmap);
                }
            });

        }

        @Override
        public void image(Bitmap bitmap) {
            post(() -> {
                    if(isCurrentListener()) {
                        onBitmap(bitmap);
                    }
            });
        }

        /**
         * Size reports and the empty state are ignored by this view.
         */
        @Override
        public void imageSizeKnown(int width, int height) {

        }

        @Override
        public void error(Throwable t) {
            post(() -> {
                if(isCurrentListener()) {
                    onError(t);
                }
            });

        }

        @Override
        public void empty() {
        }
    }
}
