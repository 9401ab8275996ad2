package de.brilaro.android.core.ui;

import android.content.Context;

/**
 * A text that is either a string resource or a plain string. It is resolved against a context
 * only when it is shown, so it can be created before any context is at hand.
 */
public final class TextRes {

    private final int mResId;
    private final CharSequence mText;

    private TextRes(int resId, CharSequence text) {
        mResId = resId;
        mText = text;
    }

    public static TextRes from(int resId) {
        return new TextRes(resId, null);
    }

    public static TextRes from(CharSequence text) {
        return new TextRes(0, text);
    }

    /**
     * @return the resource id, or 0 for a plain string
     */
    public int getResId() {
        return mResId;
    }

    public boolean isResource() {
        return mText == null;
    }

    public String getText(Context context) {
        return getCharSequence(context).toString();
    }

    public CharSequence getCharSequence(Context context) {
        if (mText != null) {
            return mText;
        }
        return context.getText(mResId);
    }

    @Override
    public String toString() {
        return mText != null ? mText.toString() : ("@" + mResId);
    }
}
