/*
 * Draws one area of a page onto a canvas whose origin is the area's top left corner, with scale
 * turning the area's units into pixels. The constructor converts the area once into its render
 * model, except for production backgrounds, and draw picks how to draw by the area type and then
 * by the model's class. Photos go through the shared ImageController, which keeps rendered
 * bitmaps. Texts, vector graphics, drawings and backgrounds are rendered anew on each call, and
 * their temporary bitmaps are freed at once.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.render.model.RSVG;
import de.brilaro.cewe.render.renderelements.RE_DrawingProduction;
import de.brilaro.cewe.render.renderelements.RE_Svg;
import de.brilaro.cewe.render.renderelements.RenderFactory;
import de.brilaro.cewe.ppm.WDYPPM2Render;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;

import std.Result;
import std.datasource.abstractions.dao.Id;

/**
 * The render element of one area of the project: its photo, text, vector graphic or drawing, as
 * {@link WDYPPM2Render} describes it, a photo with its border, or the picture of a production
 * background. Photos come through the {@link ImageController}; without
 * forced high resolution they are rendered at half the output resolution and stretched.
 */
public class RE_Area implements IRenderElement {

    /** The colour an empty photo area shows when placeholders are on. */
    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    private final Area mArea;
    private final RObject mObject;
    private final ImageController mImageController;
    private final boolean mPlaceholder;
    private final boolean mFixedMaxResText;
    private final float mArtworkQuality;
    private boolean mForceHighRes;

    /**
     * @param placeholder     true: an empty photo area is drawn as a grey field
     * @param fixedMaxResText true: texts are rendered at most at the document's resolution and
     *                        stretched beyond it
     * @param artworkQuality  the share of the output resolution at which artwork photos are drawn
     * @throws IllegalArgumentException for an area that has nothing to draw
     */
    public RE_Area(CWProject<?> project, Area area, ImageController imageController, boolean placeholder,
                   boolean fixedMaxResText, float artworkQuality) {
        mArea = area;
        // A production background has no render model, so mObject stays null and draw must test
        // the area type before any instanceof check.
        mObject = area.getType() == AreaType.ProductionBackground ? null : WDYPPM2Render.convert(project, area);
        mImageController = imageController;
        mPlaceholder = placeholder;
        mFixedMaxResText = fixedMaxResText;
        mArtworkQuality = artworkQuality;
    }

    @Override
    public Area getArea() {
        return mArea;
    }

    @Override
    public void setForceHighRes(boolean forceHighRes) {
        mForceHighRes = forceHighRes;
    }

    @Override
    public boolean isForceHighRes() {
        return mForceHighRes;
    }

    @Override
    public void draw(ICanvas canvas, float scale) throws Exception {
        if (mArea.getType() == AreaType.ProductionBackground) {
            drawBackground(canvas, scale);
        } else if (mObject instanceof RImage) {
            // Only a plain photo area without a photo reaches here. It shows the grey placeholder
            // or nothing, and returns before any photo or border is drawn.
            if (mArea.getType() == AreaType.Image && mArea.getAbstraction(AreaImage.class).isEmpty()) {
                if (mPlaceholder) {
                    final IPaint paint = canvas.getGraphics().createPaint();
                    paint.setColor(PLACEHOLDER_COLOR);
                    canvas.drawRect(0, 0, mArea.getWidth() * scale, mArea.getHeight() * scale, paint);
                }
                return;
            }
            // Photos are rendered at half the output scale unless high resolution is forced, and
            // the ImageController stretches them back; at scale 4 that is a factor of 2, or 4 when
            // forced.
            float resolution = mForceHighRes ? scale : scale / 2f;
            // Artwork ignores the forced flag: its resolution is scale times the artwork quality,
            // e.g. 4 × 0.5 = 2.
            if (mArea.getType() == AreaType.ImageArtwork) {
                resolution = scale * mArtworkQuality;
            }
            // The controller keys kept bitmaps by pixel size, so a change of resolution renders
            // and keeps a new bitmap.
            mImageController.drawImage(canvas, (RImage) mObject, resolution, scale);
            // Only a colour stroke border is drawn, and after the photo so that it lies over it;
            // other kinds of border settings draw nothing here.
            if (mArea.hasAbstraction(AreaBorder.class)
                    && mArea.getAbstraction(AreaBorder.class).getBorderSettings() instanceof BorderColorStroke.BorderSettingsColorStroke) {
                RenderFactory.renderBorderColorStroke(canvas, new RenderFactory.IArea() {
                    @Override
                    public float getWidth() {
                        return mArea.getWidth();
                    }

                    @Override
                    public float getHeight() {
                        return mArea.getHeight();
                    }
                }, (BorderColorStroke.BorderSettingsColorStroke) mArea.getAbstraction(AreaBorder.class).getBorderSettings(), scale);
            }
        } else if (mObject instanceof RHTML) {
            // Above scale 1 the text is rendered at factor 1 and stretched, so at scale 3 it is
            // drawn three times as large; at scale 1 or below it is drawn straight onto the
            // canvas.
            if (mFixedMaxResText && scale > 1f) {
                final IBitmap text = RenderFactory.renderHtml(mImageController.getGraphics(), (RHTML) mObject, 1f);
                try {
                    final IPaint paint = canvas.getGraphics().createPaint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    canvas.drawBitmap(text, new Rect(0, 0, text.getWidth(), text.getHeight()),
                            new RectF(0, 0, mArea.getWidth() * scale, mArea.getHeight() * scale), paint);
                } finally {
                    // The text bitmap is not kept anywhere, so it is freed even when drawing
                    // throws.
                    text.destroy();
                }
            } else {
                RenderFactory.renderHtml(canvas, (RHTML) mObject, scale);
            }
        } else if (mObject instanceof RSVG) {
            // A new vector renderer is made for each draw, given the controller's data source
            // pool, and freed afterwards.
            final RE_Svg svg = new RE_Svg(canvas.getGraphics(), (RSVG) mObject, mImageController.getPool());
            try {
                svg.renderWithoutBuffer(canvas, scale);
            } finally {
                svg.destroy();
            }
        } else if (mObject instanceof RDrawing) {
            new RE_DrawingProduction().render(canvas, (RDrawing) mObject, scale, null, mImageController.getPool());
        }
    }

    /**
     * Draws the picture of the production background over the area, stretched to it.
     */
    private void drawBackground(ICanvas canvas, float scale) throws Exception {
        final Id background = mArea.getAbstraction(AreaProductionBackground.class).getBackground();
        // An area without a chosen background draws nothing.
        if (background == null) {
            return;
        }
        // The picture is decoded for the area's size in pixels, each side at least 1; e.g. a width
        // of 100.4 at scale 2 gives 201.
        final Result<IBitmap, DecErr> decoded = UtilBitmap.decodeBitmap(mImageController.getGraphics(), mImageController.getPool(), background,
                Scale.scaleToFitOutside(Math.max(1, Math.round(mArea.getWidth() * scale)), Math.max(1, Math.round(mArea.getHeight() * scale))));
        if (decoded.hasErr()) {
            // A decoding error ends the draw as an exception, before any bitmap exists to free.
            throw decoded.getErr().asException();
        }
        final IBitmap picture = decoded.get();
        try {
            final IPaint paint = canvas.getGraphics().createPaint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()),
                    new RectF(0, 0, mArea.getWidth() * scale, mArea.getHeight() * scale), paint);
        } finally {
            picture.destroy();
        }
    }
}
