/*
 * The platform calls filter with each edit before it reaches the field. Returning null keeps the
 * edit as it is, and a returned text replaces source[start, end) in the field.
 */
package de.brilaro.cewe.applib.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps line breaks out of a text field: typed or pasted line breaks are dropped.
 */
public class NewlineFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean hasNewline = false;
        for (int i = start; i < end; i++) {
            final char c = source.charAt(i);
            if (c == '\n' || c == '\r') {
                hasNewline = true;
                break;
            }
        }
        // Returning null here, not a copy, keeps the source's spans in the common case without
        // line breaks.
        if (!hasNewline) {
            return null;
        }
        // E.g. a pasted "a\r\nb" becomes "ab". The StringBuilder carries none of the source's
        // spans.
        final StringBuilder filtered = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            final char c = source.charAt(i);
            if (c != '\n' && c != '\r') {
                filtered.append(c);
            }
        }
        return filtered;
    }
}
