package de.brilaro.cewe.applib.core.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Helpers for styled text (spans).
 */
public final class UtilSpanned {

    private UtilSpanned() {
    }

    /**
     * @param text       the text of the link
     * @param onClick    runs when the link is tapped
     * @param afterClick runs after onClick, once the tap is handled
     * @return the text as a link: underlined in the link colour, tappable where the text view has
     *         a LinkMovementMethod
     */
    public static SpannableString asClickableLinkText(CharSequence text, Runnable onClick, Runnable afterClick) {
        final SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
                afterClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }
}
