package de.brilaro.cewe.applib.core.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text into styled text on every platform version: the flags are honoured where the
 * platform knows them (Android 7 and later) and left out before.
 */
public final class WDYHtml {

    private WDYHtml() {
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, flags, imageGetter, tagHandler);
        }
        return Html.fromHtml(source, imageGetter, tagHandler);
    }
}
