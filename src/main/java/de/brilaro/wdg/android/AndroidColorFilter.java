/*
 * Holds an Android ColorFilter so that it can travel as an IColorFilter and be unwrapped again
 * through getDelegate.
 */
package de.brilaro.wdg.android;

import android.graphics.ColorFilter;

import com.brilaro.wdg.IColorFilter;

/**
 * An {@link IColorFilter} over an Android ColorFilter.
 */
public class AndroidColorFilter implements IColorFilter {
    private final ColorFilter mFilter;

    public AndroidColorFilter(ColorFilter filter) {
        mFilter = filter;
    }

    public ColorFilter getDelegate() {
        return mFilter;
    }
}
