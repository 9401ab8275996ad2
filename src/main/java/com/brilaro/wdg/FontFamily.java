package com.brilaro.wdg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The typefaces imported under one family name.
 */
public class FontFamily {
    private final String mName;
    private final List<ITypeface> mTypefaces = new ArrayList<>();

    public FontFamily(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * In import order; read-only.
     */
    public synchronized List<ITypeface> getTypefaces() {
        return Collections.unmodifiableList(new ArrayList<>(mTypefaces));
    }

    synchronized void add(ITypeface typeface) {
        mTypefaces.add(typeface);
    }

    /**
     * The typeface of exactly that weight and slant; else the first of that weight; else the
     * first of the family. Null only for a family without typefaces.
     */
    public synchronized ITypeface getTypeface(FontStyle.Weight weight, FontStyle.Slant slant) {
        ITypeface sameWeight = null;
        for (ITypeface t : mTypefaces) {
            FontStyle style = t.getFontStyle();
            if (style != null && style.getWeight() == weight) {
                if (style.getSlant() == slant) {
                    return t;
                }
                if (sameWeight == null) {
                    sameWeight = t;
                }
            }
        }
        if (sameWeight != null) {
            return sameWeight;
        }
        return mTypefaces.isEmpty() ? null : mTypefaces.get(0);
    }

    @Override
    public String toString() {
        return mName;
    }
}
