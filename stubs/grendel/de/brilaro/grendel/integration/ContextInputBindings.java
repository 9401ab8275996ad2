/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): input
 * bindings that know the render context they are bound to, so that they can upload images into it.
 */
package de.brilaro.grendel.integration;

import de.brilaro.grendel.Context;

public abstract class ContextInputBindings implements InputBindings {

    private volatile Context mContext;

    /**
     * Called by the context that these bindings are given to.
     */
    public void bind(Context context) {
        mContext = context;
    }

    /**
     * @return the context these bindings are bound to, or null before one is created with them
     */
    public Context getContext() {
        return mContext;
    }

    @Override
    public void delete() {
        mContext = null;
    }
}
