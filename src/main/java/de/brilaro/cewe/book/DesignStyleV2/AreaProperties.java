package de.brilaro.cewe.book.DesignStyleV2;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.html.Unit;

import java.util.List;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;

/**
 * The rules of a design style for the areas of a page: a text gets the text rule of its role (the
 * first text of a page the title, the others the body text), a photo the border whose turn it is.
 */
public final class AreaProperties {

    /**
     * What one run of the rules needs: the data sources the photos are read from.
     */
    public static class AreaPropertiesRuntimeData {
        final DataSourcePool mPool;

        public AreaPropertiesRuntimeData(DataSourcePool pool) {
            mPool = pool;
        }
    }

    private AreaProperties() {
    }

    /**
     * @return the bleed plane of the single page the area lies on: the left page if its centre is
     * left of the left page's cut; the full plane in a group without pages
     */
    public static PlaneType getAreaPlaneType(Area area) {
        Group group = area.getParentGroup();
        if (group == null || !group.hasPlane(PlaneType.LeftPageCut)) {
            return PlaneType.SinglePageBleed;
        }
        float cx = area.getLeft() + area.getWidth() / 2f;
        return cx < group.getPlane(PlaneType.LeftPageCut).getInset().right ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed;
    }

    /**
     * Applies the ruleset to the area by its kind and what the counter says came before it on its
     * page. A photo that the area already holds is fitted again into its changed frame.
     *
     * @param data the project's data, which the area's content belongs to
     * @throws ApplicationException if the rule can't be applied to the area
     */
    public static void applyAreaProperties(AreaPropertiesRuntimeData runtimeData, ProjectDocumentBook document, DataSource data,
                                           Ruleset ruleset, CounterState counter, Area area) throws ApplicationException {
        try {
            synchronized (document) {
                if (area.getType() == AreaType.Html) {
                    Text text = textFor(ruleset, counter.getTextsOnPlane(ruleset));
                    if (text != null) {
                        applyTextRule(area.getAbstraction(AreaHtml.class), text);
                    }
                } else if (area.getType() == AreaType.Image) {
                    List<Ruleset.Border> borders = ruleset.getBorders();
                    if (!borders.isEmpty()) {
                        Ruleset.Border b = borders.get(counter.getImages(ruleset) % borders.size());
                        int c = b.getColor();
                        area.getAbstraction(AreaBorder.class).setBorderSettings(new BorderColorStroke.BorderSettingsColorStroke(
                                ((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, b.getWidth(),
                                BorderColorStroke.Position.INSIDE));
                    }
                    AreaImage image = area.getAbstraction(AreaImage.class);
                    if (!image.isEmpty() && runtimeData != null && runtimeData.mPool != null) {
                        UtilWDYPPM.scale_cropCenter(UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), runtimeData.mPool,
                                image.getImage(), VFS.getCache(), false).get(), image);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new ApplicationException("can't apply ruleset " + ruleset.getName() + " to area " + area.getId(), e);
        }
    }

    /**
     * @return the rule of the index-th text of a page: title (or headline) for the first, body
     * (or text) for the others; else the first or last rule; null if the ruleset has none
     */
    static Text textFor(Ruleset ruleset, int index) {
        if (ruleset.getTexts() == null || ruleset.getTexts().getTexts().isEmpty()) {
            return null;
        }
        List<Text> all = ruleset.getTexts().getTexts();
        String[] roles = index == 0 ? new String[]{"title", "headline"} : new String[]{"body", "text"};
        for (String role : roles) {
            Text t = ruleset.getTexts().getText(role);
            if (t != null) {
                return t;
            }
        }
        return index == 0 ? all.get(0) : all.get(all.size() - 1);
    }

    /**
     * Gives the text the rule's size and colour, and its font if the app has it.
     */
    public static void applyTextRule(AreaHtml html, Text text) {
        HtmlTextEditorPPM editor = HtmlTextEditorPPM.editHTML(html);
        FontFamily family = text.getFont() == null ? null : SkiaGraphics.getInstance().getFontManager().getFontFamily(text.getFont());
        if (family != null) {
            ITypeface typeface = family.getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);
            if (typeface != null) {
                editor.setFont(typeface);
            }
        }
        editor.setTextSize(text.getSize(), Unit.POINT);
        editor.setColor(text.getColor());
        editor.invalidate();
    }
}
