/*
 * Static entry points that build one render element per call and either render into that element's
 * buffer and return it, or draw straight onto a given canvas. Each HTML call gets a fresh DOM
 * cache, so parsed markup is not reused across calls. It also draws a solid border around an area
 * as four rectangles placed inside, outside or centred on the edge.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.model.RSVG;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;

import java.util.HashMap;

import org.w3c.dom.Document;

import std.datasource.DataSourcePool;

public class RenderFactory {

    public static IBitmap renderImage(IGraphics context, RImage r, DataSourcePool pool, float factor) throws Exception {
        AbsRenderElementProduction<RImage> e = new RE_ImageProduction(context, r, pool, null);
        e.render(factor);
        return e.getRenderBuffer();
    }

    public static IBitmap renderHtml(IGraphics context, RHTML r, float factor) throws Exception {
        RE_Html re = new RE_Html(context, r, new HashMap<String, Document>());
        re.render(factor);
        return re.getRenderBuffer();
    }

    public static void renderHtml(ICanvas canvas, RHTML r, float factor) throws Exception {
        renderHtml(canvas, r, factor, true);
    }

    public static void renderHtml(ICanvas canvas, RHTML r, float factor, boolean antialiasing) throws Exception {
        RE_Html re = new RE_Html(canvas.getGraphics(), r, new HashMap<String, Document>());
        re.setUseAntialiasing(antialiasing);
        re.renderWithoutBuffer(canvas, factor);
    }

    public static void renderBorderColorStroke(final ICanvas canvas, final IArea area, final BorderColorStroke.BorderSettingsColorStroke borderSettings, Float factor) {
        IPaint paint = canvas.getGraphics().createPaint();
        float r = borderSettings.colorRed().get();
        float g = borderSettings.colorGreen().get();
        float b = borderSettings.colorBlue().get();
        // Each color channel is a float from 0 to 1, scaled to 0..255 and rounded; for example 0.5
        // becomes 128.
        int color = Color.rgb(Math.round(r * 255f), Math.round(g * 255f), Math.round(b * 255f));

        paint.setAntiAlias(true);
        paint.setColor(color);

        // A null factor means the area is used unscaled.
        if (factor == null) {
            factor = 1f;
        }
        final int width = (int) (area.getWidth() * factor);
        final int height = (int) (area.getHeight() * factor);
        // The stroke is the width setting times 10 times factor, truncated; for example width 0.5
        // at factor 2 gives 10 px.
        final int widthStroke = (int) (factor * ((borderSettings.width().get()) * 10));


        switch (borderSettings.position().get()) {
            // The inside bands lie within the area and run 4 px past its outer edges so no gap
            // shows. The left and right bands span only between the top and bottom bands, plus 4
            // px of overlap.
            case INSIDE:
                // top
                canvas.drawRect(-4, -4, width + 4, widthStroke, paint);
                // bottom
                canvas.drawRect(-4, height - widthStroke, width + 4, height + 4, paint);
                // left
                canvas.drawRect(-4, widthStroke - 4, widthStroke, height - widthStroke + 4, paint);
                // right
                canvas.drawRect(width - widthStroke, widthStroke - 4, width + 4, height - widthStroke + 4, paint);
                break;
            // The outside bands extend widthStroke beyond the area and reach 4 px into it, so they
            // overlap the edge of the content.
            case OUTSIDE:
                canvas.drawRect(-widthStroke, -widthStroke, width + widthStroke, 4, paint);
                canvas.drawRect(-widthStroke, height - 4, width + widthStroke, height + widthStroke, paint);
                canvas.drawRect(-widthStroke, 0f, 4, height, paint);
                canvas.drawRect(width - 4, 0f, width + widthStroke, height, paint);
                break;
            // Each centred band straddles the edge, half inside and half outside; for example
            // stroke 10 on an area 100 wide spans x from -5 to 105.
            case CENTER:
                canvas.drawRect(-widthStroke / 2f, -widthStroke / 2f, width + widthStroke / 2f, widthStroke / 2f, paint);
                canvas.drawRect(-widthStroke / 2f, height - widthStroke / 2f, width + widthStroke / 2f, height + widthStroke / 2f, paint);
                canvas.drawRect(-widthStroke / 2f, -widthStroke / 2f, widthStroke / 2f, height + widthStroke / 2f, paint);
                canvas.drawRect(width - widthStroke / 2f, -widthStroke / 2f, width + widthStroke / 2f, height + widthStroke / 2f, paint);
                break;
        }
    }

    public static IBitmap renderSvg(IGraphics context, RSVG r, DataSourcePool pool, float factor) throws Exception {
        RE_Svg e = new RE_Svg(context, r, pool);
        e.render(factor);
        return e.getRenderBuffer();
    }

    /**
     * Gives the width and height, in unscaled units, that renderBorderColorStroke multiplies by
     * factor.
     */
    public interface IArea {
        float getWidth();

        float getHeight();
    }

}
