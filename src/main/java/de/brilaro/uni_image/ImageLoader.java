package de.brilaro.uni_image;

import android.graphics.Bitmap;

import de.brilaro.http_utils.Header;

/**
 * Contract between BaseUniImage and a loader: the view supplies the binding, listener, uri with
 * hints, size constraints and attach state, and the loader reports loading, preview, final image
 * or error back through StateChangeListener.
 */
public interface ImageLoader {
    enum State{EMPTY, LOADING, ERROR, SHOWING_PREVIEW, SHOWING_IMAGE}

    interface StateChangeListener{
        void loading(String uri,  Header... headers);
        void empty();
        void imageSizeKnown(int width, int height);
        void preview(Bitmap bitmap);
        void error(Throwable t);
        void image(Bitmap bitmap);
    }

    void setIOBinding(IOBinding ioBinding);
    void setStateChangeListener(StateChangeListener listener);
    void setImageURI(String uri, Header... hints);
    void notifyAttachedToWindow();
    void notifySizeConstraints(float width, float height);
    void notifyDetachedFromWindow();
}
