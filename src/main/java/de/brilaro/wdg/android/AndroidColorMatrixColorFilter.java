package de.brilaro.wdg.android;

import android.graphics.ColorMatrixColorFilter;

import com.brilaro.wdg.IColorMatrixColorFilter;

/**
 * A colour filter by a 4 x 5 colour matrix (20 values).
 */
public class AndroidColorMatrixColorFilter extends AndroidColorFilter implements IColorMatrixColorFilter {
    public AndroidColorMatrixColorFilter(float[] matrix) {
        super(new ColorMatrixColorFilter(matrix));
    }
}
