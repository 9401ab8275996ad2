package com.brilaro.wdg;

/**
 * A font face of a family in one style.
 */
public interface ITypeface {
    String getFamilyName();

    FontStyle getFontStyle();

    /**
     * The backend's own typeface object, e.g. android.graphics.Typeface.
     */
    <T> T getDelegate();
}
