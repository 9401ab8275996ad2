/*
 * Renders an RSVG by streaming its file from the data source pool, parsing it as SVG, and scaling
 * the canvas so the document's width and height fill the object's size times the factor.
 */
package de.brilaro.cewe.render.renderelements;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.render.model.RSVG;
import de.brilaro.core.io.IOException;
import de.brilaro.wdg.android.AndroidCanvas;

import std.Result;
import std.datasource.DS;
import std.datasource.DataSourcePool;

public class RE_Svg extends AbsRenderElementProduction<RSVG> {
    private DataSourcePool mPool;


    public RE_Svg(IGraphics context, RSVG r, DataSourcePool pool) {
        super(context, r);
        mPool = pool;
    }

    @Override
    protected void render(final ICanvas canvas, final float scaleFactor) throws Exception {
        canvas.drawColor(0);

        DS.read(mPool, getObject().getFile(), in -> {
            SVG svg = null;
            // A parse failure is rethrown as IOException so it can leave the lambda; assertOk then
            // raises any failure from the read.
            try {svg = SVG.getFromInputStream(in);
            } catch (SVGParseException pe) {
                throw new IOException(pe);
            }
            canvas.scale(scaleFactor * getObject().getWidth() / svg.getDocumentWidth(), scaleFactor * getObject().getHeight() / svg.getDocumentHeight());
            // Only an AndroidCanvas is drawn to, through its underlying delegate; other canvas
            // types are scaled but get no drawing.
            if (canvas instanceof AndroidCanvas) {
                svg.renderToCanvas(((AndroidCanvas) canvas).getDelegate());
            }
            return Result.none();
        }).assertOk();
    }
}
