/*
 * Html calls handleTag once per tag it does not know, in document order, with the text built so
 * far. The handler keeps a stack of where open header cells began, so that a header cell's closing
 * tag can bold just the text written since its opening tag.
 */
package de.brilaro.cewe.applib.core.utils;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the HTML tags the platform's Html leaves out: tables. Each row ends a line, cells are
 * set apart by a space, and header cells are bold.
 */
public class CustomTagHandler implements Html.TagHandler {

    /**
     * Output positions at which still-open th cells began; a nested th is popped before its outer
     * one.
     */
    private final Deque<Integer> mHeaderStarts = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("th")) {
            if (opening) {
                mHeaderStarts.push(output.length());
            } else {
                // A closing th with no opening one starts at the current end, so it gets no bold
                // span but still its space.
                final int start = mHeaderStarts.isEmpty() ? output.length() : mHeaderStarts.pop();
                // An empty header cell would give a zero-length span, so none is set.
                if (start < output.length()) {
                    output.setSpan(new StyleSpan(Typeface.BOLD), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                output.append(' ');
            }
        } else if (tag.equalsIgnoreCase("td")) {
            if (!opening) {
                output.append(' ');
            }
        } else if (tag.equalsIgnoreCase("tr") || tag.equalsIgnoreCase("table")) {
            // Skipping when the text already ends a line means "</tr></table>" gives one line
            // break, not two; an empty output gets none.
            if (!opening && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
        }
    }
}
