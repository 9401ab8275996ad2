/*
 * Stand-in for androidx.viewbinding:viewbinding (not served here): the interface that the
 * generated *Binding classes implement.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A binding of a layout's views; its root is the layout's top view.
 */
public interface ViewBinding {

    /**
     * @return the outermost view of the bound layout
     */
    @NonNull
    View getRoot();
}
