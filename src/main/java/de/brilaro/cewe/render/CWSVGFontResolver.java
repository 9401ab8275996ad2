package de.brilaro.cewe.render;

import android.graphics.Typeface;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.caverock.androidsvg.SVGExternalFileResolver;

import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidTypeface;

/**
 * Resolves the fonts that SVG texts name with the fonts the app knows (its font manager), so that
 * graphics are drawn with the same fonts as texts.
 */
public class CWSVGFontResolver extends SVGExternalFileResolver {

    /**
     * @param fontWeight CSS weight, 700 and above is bold
     * @param fontStyle  CSS style, "italic" and "oblique" slant the font
     * @return the font, or null if the font manager does not know the family, so the SVG
     * renderer falls back to its default
     */
    @Override
    public Typeface resolveFont(String fontFamily, int fontWeight, String fontStyle) {
        FontFamily family = AndroidGraphics.getInstance().getFontManager().getFontFamily(fontFamily);
        if (family == null) {
            return null;
        }
        FontStyle.Weight weight = fontWeight >= 700 ? FontStyle.Weight.BOLD_WEIGHT : FontStyle.Weight.NORMAL_WEIGHT;
        FontStyle.Slant slant = "italic".equals(fontStyle) || "oblique".equals(fontStyle)
                ? FontStyle.Slant.ITALIC_SLANT : FontStyle.Slant.UPRIGHT_SLANT;
        ITypeface typeface = family.getTypeface(weight, slant);
        return typeface == null ? null : AndroidTypeface.getDelegate(typeface);
    }
}
