package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.RectF;

import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.wacom.model.Drawing;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;

/**
 * Draws a free-hand drawing for the production, straight onto the given canvas (e.g. a PDF page),
 * clipped by the area it is entangled with.
 */
public class RE_DrawingProduction {

    /**
     * @param density output units per tenth of a millimetre
     * @param clip    the entangled area; its size bounds the drawing where the drawing names no clip
     * @throws Exception if the strokes can't be read
     */
    public void render(ICanvas canvas, RDrawing drawing, float density, RObject clip, DataSourcePool pool) throws Exception {
        Result<Drawing, DSErr> strokes = DS.read(pool, drawing.getDrawing(), in -> {
            Drawing d = new Drawing();
            try {
                d.readFromStream(in);
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
            return Result.ok(d);
        });
        if (strokes.hasErr()) {
            throw strokes.getErr().asException();
        }
        RectF bounds = drawing.getClip();
        if (bounds == null) {
            bounds = new RectF(0, 0, clip == null ? drawing.getWidth() : clip.getWidth(), clip == null ? drawing.getHeight() : clip.getHeight());
        }
        canvas.save();
        try {
            canvas.scale(density, density);
            canvas.clipRect(bounds);
            strokes.get().draw(canvas);
        } finally {
            canvas.restore();
        }
    }
}
