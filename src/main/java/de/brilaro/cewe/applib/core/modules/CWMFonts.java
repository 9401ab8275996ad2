package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.content.res.AssetManager;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * Module of the fonts that projects use: it imports each font the app ships in its assets folder
 * {@value #FONTS_FOLDER} into the font managers of the screen graphics and of the renderer. A file
 * is named by its family and style: "Arial.ttf", "Arial-Bold.ttf", "Arial-Italic.ttf",
 * "Arial-BoldItalic.ttf".
 */
public class CWMFonts extends CWModule {

    public static final String ID = CWMFonts.class.getName();

    public static final String FONTS_FOLDER = "fonts";

    private final Context mContext;

    public CWMFonts(Context context, ModuleDependency... dependencies) {
        super(ID, dependencies);
        mContext = context.getApplicationContext();
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) throws IOException {
        final AssetManager assets = mContext.getAssets();
        final String[] files = assets.list(FONTS_FOLDER);
        if (files == null) {
            return;
        }
        // the renderer may share the screen's font manager; each manager gets each font once
        final Set<FontManager> managers = Collections.newSetFromMap(new IdentityHashMap<>());
        managers.add(AndroidGraphics.getInstance().getFontManager());
        managers.add(SkiaGraphics.getInstance().getFontManager());
        for (String file : files) {
            final String lower = file.toLowerCase(Locale.ROOT);
            if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                continue;
            }
            final String name = file.substring(0, file.length() - 4);
            final int dash = name.lastIndexOf('-');
            final String family = dash > 0 ? name.substring(0, dash) : name;
            final String style = dash > 0 ? name.substring(dash + 1).toLowerCase(Locale.ROOT) : "";
            final FontStyle fontStyle = new FontStyle(
                    style.contains("bold") ? FontStyle.Weight.BOLD_WEIGHT : FontStyle.Weight.NORMAL_WEIGHT,
                    style.contains("italic") ? FontStyle.Slant.ITALIC_SLANT : FontStyle.Slant.UPRIGHT_SLANT);
            for (FontManager fontManager : managers) {
                if (hasStyle(fontManager.getFontFamily(family), fontStyle)) {
                    continue;
                }
                try (InputStream in = assets.open(FONTS_FOLDER + "/" + file)) {
                    fontManager.importTypeface(in, family, fontStyle);
                } catch (Exception e) {
                    // a broken font leaves out only itself
                    LoggerFactory.getLogger(CWMFonts.class).error("cannot import font " + file, e);
                }
            }
        }
    }

    /** @return whether the family holds a typeface of exactly that style */
    private static boolean hasStyle(FontFamily family, FontStyle style) {
        if (family == null) {
            return false;
        }
        for (ITypeface typeface : family.getTypefaces()) {
            if (style.equals(typeface.getFontStyle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        // the imported fonts stay with the graphics for the rest of the process
    }
}
