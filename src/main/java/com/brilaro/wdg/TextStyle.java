package com.brilaro.wdg;

/**
 * A typeface with a text size, as templates give it for text.
 */
public final class TextStyle {
    private final ITypeface mTypeface;
    private final float mTextSize;

    public TextStyle(ITypeface typeface, float textSize) {
        mTypeface = typeface;
        mTextSize = textSize;
    }

    public ITypeface getTypeface() {
        return mTypeface;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
