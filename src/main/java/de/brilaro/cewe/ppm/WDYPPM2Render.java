/*
 * Maps each project area to the render element its kind needs. convert picks the element class
 * from the area type. Each element keeps the area and reads sizes, files, matrices and markup
 * through the area's abstractions each time it is asked. The exception is Svg, whose file id is
 * taken once, at conversion. The shared identity helper supplies the matrix for elements that are
 * drawn without any inner transform.
 */
package de.brilaro.cewe.ppm;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.ImageFilterFactory;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.render.model.RSVG;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.datasource.abstractions.dao.Id;

/**
 * Turns the areas of a project document into the elements the renderers draw: photos into
 * {@link RImage}, texts into {@link RHTML}, vector graphics into {@link RSVG} and drawings into
 * {@link RDrawing}. The elements read the area when asked, so they show its current state.
 */
public final class WDYPPM2Render {

    /**
     * All members are static, so there is nothing to instantiate.
     */
    private WDYPPM2Render() {
    }

    /**
     * @throws IllegalArgumentException for an area whose kind has no element
     */
    public static RObject convert(CWProject<?> project, Area area) {
        // Html and HtmlWithAddress share one element. SVG and SVGCalendarium read their file
        // through AreaSVG, and SVGArtwork reads it through AreaSVGArtwork. Any type not listed
        // throws.
        switch (area.getType()) {
            case Image:
                return new Image(area);
            case ImageArtwork:
                return new ImageArtwork(area);
            case Html:
            case HtmlWithAddress:
                return new Html(area);
            case SVG:
            case SVGCalendarium:
                // The file id is read here and stored in the element, so a later change to the
                // area's SVG is not seen by this element.
                return new Svg(area, area.getAbstraction(AreaSVG.class).getSVG());
            case SVGArtwork:
                return new Svg(area, area.getAbstraction(AreaSVGArtwork.class).getSvg());
            case Drawing:
                return new Drawing(area);
            default:
                throw new IllegalArgumentException("no render element for the " + area.getType() + " area " + area.getId());
        }
    }

    /**
     * Fills a 3x3 row-major identity. i % 4 == 0 holds for 0, 4 and 8, which are the diagonal
     * cells, so those become 1 and the other six become 0. dest needs at least nine entries, and
     * entries past index 8 are left untouched.
     */
    private static void identity(float[] dest) {
        for (int i = 0; i < 9; i++) {
            dest[i] = (i % 4 == 0) ? 1f : 0f;
        }
    }

    /**
     * Width and height come from the area on every call, so a resized area is drawn at its new
     * size.
     */
    private abstract static class Element implements RObject {
        final Area mArea;

        Element(Area area) {
            mArea = area;
        }

        @Override
        public float getWidth() {
            return mArea.getWidth();
        }

        @Override
        public float getHeight() {
            return mArea.getHeight();
        }
    }

    private static final class Image extends Element implements RImage {
        Image(Area area) {
            super(area);
        }

        @Override
        public Id getFile() {
            return mArea.getAbstraction(AreaImage.class).getImage();
        }

        @Override
        public void getInnerImageMatrix(float[] dest) {
            mArea.getAbstraction(AreaImage.class).getImageMatrix(dest);
        }

        /**
         * The effects named on the photo, each with the settings of its filter's first template.
         */
        @Override
        public List<? extends FilterSettings> getEffects() {
            List<FilterSettings> effects = new ArrayList<>();
            // Each effect id is trimmed before lookup, so surrounding spaces don't change which
            // filter is created.
            for (String id : mArea.getAbstraction(AreaImage.class).getImageEffects()) {
                ImageFilter<FilterSettings> filter = ImageFilterFactory.create(id.trim());
                // A filter with no templates adds nothing, so the list can be shorter than the
                // ids. For example, three ids where one filter has no template give two settings.
                if (!filter.getTemplates().isEmpty()) {
                    effects.add(filter.getTemplates().get(0).createSettings());
                }
            }
            return effects;
        }
    }

    private static final class ImageArtwork extends Element implements RImage {
        ImageArtwork(Area area) {
            super(area);
        }

        @Override
        public Id getFile() {
            return mArea.getAbstraction(AreaImageArtwork.class).getImage();
        }

        /**
         * A picture of the design fills its area, whatever its pixel size: the renderer scales it
         * to the area.
         */
        @Override
        public void getInnerImageMatrix(float[] dest) {
            identity(dest);
        }

        @Override
        public List<? extends FilterSettings> getEffects() {
            // The result is null rather than an empty list, so callers have to check for null.
            return null;
        }
    }

    private static final class Html extends Element implements RHTML {
        Html(Area area) {
            super(area);
        }

        @Override
        public String getMarkup() {
            return mArea.getAbstraction(AreaHtml.class).getMarkup();
        }

        @Override
        public Document getHtml() {
            try {
                // The markup is parsed again on each call, so the document always matches the
                // area's current text.
                return XMLHelper.load(getMarkup());
            } catch (Exception e) {
                // A parse failure becomes an unchecked exception that carries the area id, since
                // the interface method declares no checked exception.
                throw new IllegalStateException("the text of area " + mArea.getId() + " is no valid markup", e);
            }
        }

        @Override
        public int getBackgroundColor() {
            return mArea.getAbstraction(AreaHtml.class).getBackgroundColor();
        }

        /**
         * The text is laid out in the area itself.
         */
        @Override
        public void getInnerMatrix(float[] dest) {
            identity(dest);
        }

        @Override
        public boolean willBeRefined() {
            return mArea.getAbstraction(AreaHtml.class).willBeRefined();
        }
    }

    private static final class Svg extends Element implements RSVG {
        private final Id mFile;

        Svg(Area area, Id file) {
            super(area);
            mFile = file;
        }

        @Override
        public Id getFile() {
            return mFile;
        }
    }

    private static final class Drawing extends Element implements RDrawing {
        Drawing(Area area) {
            super(area);
        }

        @Override
        public Id getDrawing() {
            return mArea.getAbstraction(AreaDrawing.class).getDrawing();
        }

        /**
         * The area of the same group that shares an entangled marker with the drawing, moved into
         * the drawing's coordinates.
         */
        @Override
        public RectF getClip() {
            // Without a parent group there are no other areas to match, so the drawing is not
            // clipped.
            if (mArea.getParentGroup() == null) {
                return null;
            }
            // The outer loop follows the order of the drawing's entangled markers, and the first
            // other area holding any of them wins. The drawing itself is skipped.
            for (String uuid : mArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED)) {
                for (Area other : mArea.getParentGroup().getSortedAreas()) {
                    if (other != mArea && other.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(uuid)) {
                        // The partner's bounds are shifted by the drawing's top-left corner. For
                        // example, a drawing at (100, 50) and a partner at (120, 80), 200 wide and
                        // 100 high, give (20, 30, 220, 130).
                        return new RectF(other.getLeft() - mArea.getLeft(), other.getTop() - mArea.getTop(),
                                other.getLeft() - mArea.getLeft() + other.getWidth(),
                                other.getTop() - mArea.getTop() + other.getHeight());
                    }
                }
            }
            // No area shares a marker with the drawing, so no clip applies.
            return null;
        }
    }
}
