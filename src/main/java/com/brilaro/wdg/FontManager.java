package com.brilaro.wdg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the imported typefaces, grouped into families by their family name.
 */
public abstract class FontManager {
    private final List<FontFamily> mFamilies = new ArrayList<>();

    /**
     * Reads a font file and registers it under fontIdentifier as family name, in the given style.
     */
    public abstract ITypeface importTypeface(InputStream inputStream, String fontIdentifier, FontStyle style)
            throws DecodingException;

    /**
     * Registers a typeface in the family of its name, creating the family if needed.
     */
    public void importTypeface(ITypeface typeface) {
        synchronized (mFamilies) {
            FontFamily family = getFontFamily(typeface.getFamilyName());
            if (family == null) {
                family = new FontFamily(typeface.getFamilyName());
                mFamilies.add(family);
            }
            family.add(typeface);
        }
    }

    /**
     * The families in the order they were first imported; read-only.
     */
    public List<FontFamily> getFontFamilies() {
        synchronized (mFamilies) {
            return Collections.unmodifiableList(new ArrayList<>(mFamilies));
        }
    }

    /**
     * The family of that name, or null.
     */
    public FontFamily getFontFamily(String name) {
        synchronized (mFamilies) {
            for (FontFamily f : mFamilies) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
            return null;
        }
    }
}
