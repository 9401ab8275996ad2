package de.brilaro.uni_image.impl;

import android.graphics.Bitmap;

import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.IOBinding;
import de.brilaro.uni_image.ImageLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the image size, then a scaled preview and the full image on threads in mThreads.
 * mLoaderSequence makes sure a superseded thread never publishes its result.
 */
public abstract class ImageLoaderBase implements ImageLoader {
    protected       Thread                                   mSizeLoader, mPreviewLoader, mImageLoader;
    /**
     * All loader threads share one group so reset can interrupt them with a single call.
     */
    protected       ThreadGroup                              mThreads        = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), getClass().getName());
    protected       ConditionalValue<IOBinding.UriAndHeaders> mUri            = new ConditionalValue<>();
    protected       ConditionalValue<int[]>                  mImageSize      = new ConditionalValue<>();
    protected       ConditionalValue<float[]>                mSizeConstraints= new ConditionalValue<>();

    protected       float                                    mPreviewImageSizeFactor = .3f;
    protected WeakReference<StateChangeListener> mStateChangeListener;
    protected IOBinding                         mIOBinding;

    protected Object      mInternalLock      = new Object();
    /**
     * Incremented by reset, by a detach while loading, by every spawn and when the full image
     * wins. A loader publishes only if the value still equals the one it captured when it was
     * spawned.
     */
    protected AtomicInteger mLoaderSequence    = new AtomicInteger(Integer.MIN_VALUE); //used to discard non-returning threads
    protected boolean       mReloadOnAttach    = false; //flag which forces the reloading after reattaching and if last state was loading (in case of recycling)
    protected State         mLastStateDispatched = State.EMPTY;

    @Override
    public synchronized void notifyAttachedToWindow() {
        if (mReloadOnAttach) {
            loadImages();
        }
    }

    @Override
    public synchronized void notifyDetachedFromWindow() {
        synchronized (mInternalLock){
            // A reload is scheduled only if the view was detached while loading; the running
            // loaders are interrupted while the URI is kept for the reload.
            mReloadOnAttach = (mLastStateDispatched == State.LOADING);
            if (mReloadOnAttach) {
                mThreads.interrupt();
                mLoaderSequence.incrementAndGet();
            }
        }

    }


    @Override
    public synchronized void setStateChangeListener(StateChangeListener stateChangeListener) {
        // Held weakly, so the caller must keep its own strong reference or callbacks stop.
        mStateChangeListener = new WeakReference<>(stateChangeListener);
    }

    @Override
    public synchronized void setIOBinding(IOBinding ioBinding) {
        mIOBinding = ioBinding;
    }

    /**
     * Interrupts every loader, clears size and URI, and bumps the sequence so in-flight results
     * are dropped.
     */
    synchronized void reset() {
        // kill all threads if there are any
        mThreads.interrupt();
        mImageSize.reset();
        mLoaderSequence.incrementAndGet();
        mUri.reset();
    }

    @Override
    public synchronized void setImageURI(String uri, Header... headers) {
        IOBinding.UriAndHeaders uriAndHeaders = new IOBinding.UriAndHeaders(uri, headers);
        synchronized (mUri){
            try{
                // The same URI with equal headers is a no-op. An interrupt here falls through to a
                // full reset.
                if (mUri.isSet() && Objects.equals(mUri.get(), uriAndHeaders)){
                    return;
                }

            }catch (InterruptedException e){

            }

        }

        reset();
        // A null URI still cancels current loading and reports EMPTY.
        if (uri != null) {
            mUri.set(uriAndHeaders);
            loadImages();
        } else {
            dispatchState(State.EMPTY);
        }
    }

    @Override
    public synchronized void notifySizeConstraints(float width, float height) {
        // we need at least the given size, (only the aspect ratio is known, which may not be zero but may result in a zero scale )
        float[] sizeConstraints = new float[]{width, height};
        synchronized (mSizeConstraints){

            try{
                // Identical constraints do not restart loading.
                if (mSizeConstraints.isSet() && Arrays.equals(mSizeConstraints.get(), sizeConstraints)){
                    return;
                };
            }catch (InterruptedException e){

            }

            mSizeConstraints.set(sizeConstraints);
            // if this second spawn thread is interrupted the preview may still trigger? nobody cares
            loadImages();
        }
    }

    public synchronized void loadImages() {
        if (mSizeLoader != null) {
            mSizeLoader.interrupt();
        }
        if (mPreviewLoader != null) {
            mPreviewLoader.interrupt();
        }
        if (mImageLoader != null) {
            mImageLoader.interrupt();
        }
        mReloadOnAttach = false;
        // if no uri nor size is set, we need to wait until this happens
        synchronized (mUri){
            // Loading needs both the URI and the size constraints; whichever call arrives second
            // starts it.
            if (!mUri.isSet() || !mSizeConstraints.isSet()) {
                return;
            }
            try {
                dispatchState(State.LOADING, mUri.get());
            }catch (InterruptedException e){

            }
        }

        // The size is fetched first, and the image loaders spawn only after it is stored, because
        // imageLoadTask reads mImageSize.
        mSizeLoader = ThreadUtils.switchThread(mThreads, mSizeLoader, () -> {
            try {
                IOBinding.UriAndHeaders uriAndHeader = mUri.get();
                int[] size = mIOBinding.quickGetImageSize(uriAndHeader.uri, uriAndHeader.headers);
                synchronized (this) {
                    // This is checked under the lock, so a superseded size thread stops before
                    // storing its size.
                    Interrupt.check();
                    mImageSize.set(size);
                /*
                 * Note, that it is allowed to have a null image here and continue loading.
                 */
                    if (size != null) {
                        StateChangeListener stateChangeListener = getStateChangeListener();
                        if (stateChangeListener != null) {
                            stateChangeListener.imageSizeKnown(size[0], size[1]);
                        }

                    }
                }
                spawnImageLoaders();
            } catch (Throwable t) {
                // Interrupts caused by cancellation are silent; any other failure is reported as
                // ERROR.
                if (Interrupt.traceContainsInterrupt(t)) {
                    return;
                }
                dispatchState(State.ERROR, t);
            }

        });
    }

    public void spawnImageLoaders() throws InterruptedException {
        synchronized (mInternalLock){
            if (mPreviewLoader != null) {
                mPreviewLoader.interrupt();
            }
            if (mImageLoader != null) {
                mImageLoader.interrupt();
            }
            // lots of threads may abort here but only one can write the image
            int sequence = mLoaderSequence.incrementAndGet();
            //we have a quick preview

            if (mPreviewImageSizeFactor > 0) {
                // With the default factor .3, constraints of 400x300 give a 120x90 preview.
                mPreviewLoader = ThreadUtils.switchThread(mThreads, mPreviewLoader, () -> {
                    try {
                        Bitmap preview = imageLoadTask(mPreviewImageSizeFactor);
                        synchronized (mInternalLock){
                            // A stale preview is dropped, including one that finishes after the
                            // full image was shown.
                            if (mLoaderSequence.get() != sequence) {
                                return;
                            }
                            Interrupt.check();
                            dispatchState(State.SHOWING_PREVIEW, preview);
                        }
                    } catch (Throwable e) {
                        // A failure after being superseded is not reported. This includes the
                        // InterruptedException thrown when the URI was not adapted.
                        if (mLoaderSequence.get() != sequence) {
                            return;
                        }
                        if (Interrupt.traceContainsInterrupt(e)) {
                            return;
                        }
                        dispatchState(State.ERROR, e);
                    }
                });
            }

            //this will replace the preview image

            mImageLoader = ThreadUtils.switchThread(mThreads, mImageLoader, () -> {
                try {
                    Bitmap image = imageLoadTask(1);
                    synchronized (mInternalLock){
                        if (mLoaderSequence.get() != sequence) {
                            return;
                        }
                        // The sequence is bumped before dispatching so a late preview fails its
                        // check and cannot overwrite the full image.
                        Interrupt.check();
                        // block others from doing collateral damage
                        mLoaderSequence.incrementAndGet();
                        if (mPreviewLoader != null) {
                            mPreviewLoader.interrupt();
                        }

                        dispatchState(State.SHOWING_IMAGE, image);
                    }
                } catch (Throwable e) {
                    if (mLoaderSequence.get() != sequence) {
                        return;
                    }
                    if (Interrupt.traceContainsInterrupt(e)) {
                        return;
                    }


                    dispatchState(State.ERROR, e);
                }
            });

        }
    }

    //TODO split is not easy because of threading and we do not want to do multiple decodes, it is only possible, because all these threads run on a common ThreadGroup
    protected Bitmap imageLoadTask(float factor) throws Exception {
        int[] naturalSize = mImageSize.get();
        float[] szConstraints = Arrays.copyOf(mSizeConstraints.get(), 2);

        szConstraints[0] *= factor;
        szConstraints[1] *= factor;

        float[] effectiveSize = computeEffectiveMinimalImageSize(naturalSize, szConstraints);

        IOBinding.UriAndHeaders uriAndHeaders = mUri.get();
        IOBinding.UriAndHeaders adapted = mIOBinding.adaptUriForSize(uriAndHeaders.uri, effectiveSize[0], effectiveSize[1], uriAndHeaders.headers);
        // A preview is decoded only when the binding returns a different URI; otherwise the same
        // data would be read and decoded twice.
        if (adapted != null && !adapted.equals(uriAndHeaders)) {
            // receive a new uri to reload, e.g. due size parameters for imgix
            uriAndHeaders = adapted;
        } else if (factor < 1) {
            // do not decode pre-images if full-size image was not adapted, it will also be loaded the same way later...
            throw new InterruptedException();
        }


        InputStream io = mIOBinding.readImageData(uriAndHeaders.uri, uriAndHeaders.headers);
        return decodeStream(io, effectiveSize[0], effectiveSize[1]);
    }

    protected float[] computeEffectiveMinimalImageSize(int[] naturalSize, float[] szConstraints) {
        float[] result;
        // "just scale down to fit the given values"
        if (naturalSize != null) {
            result = new float[]{naturalSize[0], naturalSize[1]};
            float aspectRatio = naturalSize[0] * 1.0f / naturalSize[1];
            // A non-zero width constraint sets the width and derives the height from the aspect
            // ratio: natural 800x600 with width 400 gives 400x300.
            if (szConstraints[0] != 0) {
                result[0] = Math.abs(szConstraints[0]);
                result[1] = Math.abs(szConstraints[0]) / aspectRatio; // i.e.:  szConstraints[0] / aspectRatio = new height
            }

            // A positive height is a minimum. The result grows to reach it, or is taken from it
            // when there is no positive width: 800x600 with constraints (400, 450) gives 600x450.
            if (szConstraints[1] > 0) {
                if (result[1] < szConstraints[1] || szConstraints[0] <= 0) {
                    result[0] = szConstraints[1] * aspectRatio;
                    result[1] = szConstraints[1];
                }
            } else if (szConstraints[1] < 0) {
                // A negative height is a maximum, applied only without a positive width and only
                // when it is below the current height: 800x600 with (0, -300) gives 400x300.
                if (szConstraints[1] > -result[1] && szConstraints[0] <= 0) {
                    result[0] = Math.min(result[0], Math.abs(szConstraints[1]) * aspectRatio);
                    result[1] = Math.min(result[1], Math.abs(szConstraints[1]));
                }
            }

        } else {
            // Without a natural size there is no aspect ratio, so the absolute constraint values
            // are used as they are.
            result = new float[]{Math.abs(szConstraints[0]), Math.abs(szConstraints[1])};
        }
        return result;
    }

    protected abstract Bitmap decodeStream(InputStream io, float width, float height)throws Exception;

    protected StateChangeListener getStateChangeListener() {
        return mStateChangeListener == null ? null : mStateChangeListener.get();
    }

    /**
     * The state is recorded even when no listener is attached, so notifyDetachedFromWindow sees
     * it. params[0] must match the state: URI, Bitmap or Throwable.
     */
    void dispatchState(State state, Object... params) {
        synchronized (mInternalLock){
            mLastStateDispatched = state;
            StateChangeListener l = getStateChangeListener();
            if (l == null) {
                return;
            }
            switch (state) {
                case EMPTY: {
                    l.empty();
                    break;
                }
                case LOADING: {
                    IOBinding.UriAndHeaders uriAndHeaders = (IOBinding.UriAndHeaders) params[0];
                    l.loading(uriAndHeaders.uri, uriAndHeaders.headers);
                    break;
                }
                case SHOWING_PREVIEW: {
                    Bitmap preview = (Bitmap) params[0];
                    l.preview(preview);
                    break;
                }
                case SHOWING_IMAGE: {
                    Bitmap image = (Bitmap) params[0];
                    l.image(image);
                    break;
                }
                case ERROR: {
                    Throwable t = (Throwable) params[0];
                    l.error(t);
                    break;
                }
            }
        }

    }
}
