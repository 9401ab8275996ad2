/*
 * Builds the XML text of an order file in a StringBuilder that starts with the XML declaration. A
 * caller opens an element, adds attributes, and either closes it at once or opens children first
 * and closes it after them. mStartTagOpen records whether the current start tag still lacks its
 * ">", and mDepth sets the indentation at two spaces per level. toString returns the text built so
 * far.
 */
package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;

import java.io.File;

/**
 * Writes the XML of an order file. Files are written by their path relative to the order's
 * directory, lengths as whole tenths of a millimetre.
 */
class TxTWriter {

    private final StringBuilder mOut = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private final String mBaseDir;
    private boolean mStartTagOpen;
    private int mDepth;

    TxTWriter(File baseDir) {
        // The trailing separator makes the prefix match only files inside the directory: with base
        // "/a/order/", a file "/a/order2/x.jpg" is not shortened.
        mBaseDir = baseDir != null ? baseDir.getAbsolutePath() + File.separator : null;
    }

    void open(String name) {
        // Ending the parent's open start tag here lets children be opened without an explicit
        // endAttributes call.
        endAttributes();
        for (int i = 0; i < mDepth; i++) {
            mOut.append("  ");
        }
        mOut.append('<').append(name);
        mStartTagOpen = true;
        mDepth++;
    }

    void attr(String name, Object value) {
        // A null value leaves the attribute out entirely, so unset optional fields do not appear.
        if (value == null) {
            return;
        }
        String text;
        if (value instanceof File) {
            String path = ((File) value).getAbsolutePath();
            // With base "/a/order/", a file "/a/order/img/1.jpg" becomes "img/1.jpg". A file
            // outside the base keeps its getPath form, which may be relative.
            text = mBaseDir != null && path.startsWith(mBaseDir) ? path.substring(mBaseDir.length()) : ((File) value).getPath();
        } else if (value instanceof Scalar) {
            @SuppressWarnings("unchecked")
            Scalar<Scalar.UnitLength> length = (Scalar<Scalar.UnitLength>) value;
            // Rounds to the nearest whole tenth: 12.34 mm is 123.4 tenths and is written "123",
            // and 123.5 tenths is written "124". Any Scalar is treated as a length.
            text = String.valueOf(Math.round(length.getAs(Scalar.UnitLength.TenthsOfAMillimeter).doubleValue()));
        } else if (value instanceof Enum) {
            text = ((Enum<?>) value).name();
        } else {
            text = value.toString();
        }
        mOut.append(' ').append(name).append("=\"").append(escape(text)).append('"');
    }

    /**
     * Ends the open start tag, so child elements can follow.
     */
    void endAttributes() {
        if (mStartTagOpen) {
            mOut.append(">\n");
            mStartTagOpen = false;
        }
    }

    void close(String name) {
        // Depth is reduced first so that a closing tag lines up with its opening tag. If the start
        // tag is still open, the element had no children and becomes self-closing.
        mDepth--;
        if (mStartTagOpen) {
            mOut.append("/>\n");
            mStartTagOpen = false;
        } else {
            for (int i = 0; i < mDepth; i++) {
                mOut.append("  ");
            }
            mOut.append("</").append(name).append(">\n");
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    // Control characters other than tab, LF and CR cannot appear in XML 1.0, even
                    // escaped, so they become spaces. The apostrophe needs no escape because
                    // values are quoted with double quotes.
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        b.append(' ');
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    @Override
    public String toString() {
        return mOut.toString();
    }
}
