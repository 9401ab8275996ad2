/*
 * Builds the list of text styles for the photo book text boxes. It looks up the design style by id
 * through the DLC manager, then maps each text of the default ruleset to a TextStyle. Each style
 * uses the first typeface of the font family that the font manager knows for the text, at the
 * text's size. A null id, a failed lookup, an interruption or a missing ruleset or text list each
 * yield an empty list, so the base adapter gets no boxes instead of an exception. Because the
 * lookup runs inside the constructor, any blocking happens on the thread that builds the adapter.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.model.Rulesets;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.wdg.android.AndroidGraphics;

/**
 * The text boxes of a photo book: the text styles of its design style's default rules (title,
 * headline, body...), in the fonts that are loaded; a rule whose font is not there yet is left
 * out.
 */
public class AdapterPhotobookTextboxes extends AdapterTextboxes {

    /**
     * @param designStyleId the book's design style; a style that can't be had gives no text boxes
     */
    public AdapterPhotobookTextboxes(UIS_Editor editor, String designStyleId) {
        // Static helpers are needed because no instance code may run before super; a null style
        // passes through to stylesOf.
        super(editor, stylesOf(loadDesignStyle(editor, designStyleId)));
    }

    private static DesignStyleV2 loadDesignStyle(UIS_Editor editor, String designStyleId) {
        // A null id skips the lookup and leads to an empty style list.
        if (designStyleId == null) {
            return null;
        }
        try {
            return editor.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager()
                    .getDesignStyle(designStyleId);
        } catch (DLCManager.DLCManagerException e) {
            // A style the DLC manager can't give is logged and treated like no style.
            LoggerFactory.getLogger(AdapterPhotobookTextboxes.class).warn("no design style " + designStyleId, e);
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static List<TextStyle> stylesOf(DesignStyleV2 designStyle) {
        if (designStyle == null) {
            return Collections.emptyList();
        }
        final Ruleset ruleset;
        try {
            // Only the DEFAULT ruleset is used; other rulesets of the style are ignored.
            ruleset = designStyle.getRulesets().getRuleset(Rulesets.DEFAULT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Collections.emptyList();
        }
        final List<TextStyle> styles = new ArrayList<>();
        // A ruleset without texts gives an empty list.
        if (ruleset == null || ruleset.getTexts() == null) {
            return styles;
        }
        for (Text text : ruleset.getTexts().getTexts()) {
            // A text without a font is skipped, as is one whose family the font manager doesn't
            // know.
            final FontFamily family = text.getFont() == null ? null
                    : AndroidGraphics.getInstance().getFontManager().getFontFamily(text.getFont());
            // For example, with three texts of which one font has no loaded typefaces, two styles
            // result.
            if (family != null && !family.getTypefaces().isEmpty()) {
                // Only the first typeface of the family is used.
                styles.add(new TextStyle(family.getTypefaces().get(0), text.getSize()));
            }
        }
        return styles;
    }
}
