/*
 * Adds film-strip borders to a bitmap when the filter is enabled, either as vertical bands at the
 * left and right edges or as horizontal bands at the top and bottom, chosen by the orientation
 * setting. Each band is first cleared to transparent and then painted with black rails and a row
 * of black blocks, so the gaps between blocks stay transparent like sprocket holes. With a
 * non-empty sub-bitmap, the same drawing runs inside SubBitmap.merge, and the bitmap that merge
 * returns is kept for reuse and released by destroy.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IDestroyable;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.SubBitmap;
import com.brilaro.wdg.SubBitmapIntrinsics;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterCreatesAlpha;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.ScaledBitmapSettings;
import com.brilaro.wdg.filter.SubBitmapIntrinsicSettings;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.util.List;
import java.util.Set;

public class FilmStrip implements ImageFilter<FilmStrip.SettingsFilmStrip>, FilterCreatesAlpha, IDestroyable {
    public static final String ID = "filmstrip";
    public enum StripOrientation {
        LeftRight, TopBottom
    }

    public interface SettingsFilmStrip extends FilterSettings, SubBitmapIntrinsicSettings, ScaledBitmapSettings{

        @Override
        @DefineString(value = ID)
        PropertyRead<String> filterId();

        @DefineEnum(value = "TopBottom")
        PropertyWrite<StripOrientation> orientation();

        /**
         * The (int) cast in applyFilm and applyPhoto drops the fraction, so the default 32.5 draws
         * as a 32 pixel band before scaling.
         */
        @DefineFloat(value = 32.5f, min = 1, max = 100)
        PropertyWrite<Float> stripWidth();
    }

    /**
     * Set by destroy and only reported back through isDestroyed.
     */
    private boolean mDestroyed;
    /**
     * Holds the bitmap returned by SubBitmap.merge; it is passed back in on the next sub-bitmap
     * run and released in destroy.
     */
    private IBitmap mToRecycle;

    @Override
    public List<Template<SettingsFilmStrip>> getTemplates() {
        return Template.create(SettingsFilmStrip.class);
    }

    @Override
    public void run(FilterContext<SettingsFilmStrip> ctx, IBitmap origin) {
        if (ctx.getSettings().enabled().get()) {
            final SubBitmapIntrinsics subBitmap = ctx.getSettings().subBitmap().get();
            // Without a sub-bitmap the whole origin is drawn on directly; otherwise drawing is
            // routed through SubBitmap.merge below.
            if (subBitmap.isEmpty()) {
                switch (ctx.getSettings().orientation().get()) {
                    case LeftRight:
                        applyFilm(origin, ctx.getSettings().stripWidth().get(), ctx.getSettings().bitmapScale().get(), ctx.getSettings());
                        break;
                    case TopBottom:
                        applyPhoto(origin, ctx.getSettings().stripWidth().get(), ctx.getSettings().bitmapScale().get(), ctx.getSettings());
                        break;
                    default:
                        // The enum has only LeftRight and TopBottom, so this branch fires only if
                        // a constant is added without a case here.
                        throw new InternalError("unimplemented type: " + ctx.getSettings().orientation().get());

                }
            } else {
                // The first lambda prepares the merge target and the second draws the strip on the
                // bitmap merge hands back, with the same orientation switch as above.
                mToRecycle = SubBitmap.merge(ctx.getOrigin().getDimension(), subBitmap, origin, mToRecycle, target -> {
                    ICanvas canvas = target.getGraphics().createCanvas(target);
                    IMatrix matrix = subBitmap.getMatrix(canvas.getGraphics());
                    // Ratio of target width to full origin width, e.g. a 500 pixel target for a
                    // 2000 pixel origin gives 0.25, so the inverted sub-bitmap matrix is shrunk to
                    // target pixels.
                    float scale = target.getWidth() * 1f / ctx.getOrigin().getDimension().getWidth();
                    matrix.invert(matrix);
                    matrix.postScale(scale,scale);

                    canvas.concat(matrix);
                    canvas.clipRect(0f, 0f, subBitmap.getWidth() - 1f, subBitmap.getHeight() - 1f);
                    // With SRC, colour 0 replaces every pixel inside the clip instead of blending,
                    // leaving the sub-bitmap area transparent.
                    canvas.drawColor(0, IXfermode.Mode.SRC);
                }, bitmap -> {
                    switch (ctx.getSettings().orientation().get()) {
                        case LeftRight:
                            applyFilm(bitmap, ctx.getSettings().stripWidth().get(), ctx.getSettings().bitmapScale().get(), ctx.getSettings());
                            break;
                        case TopBottom:
                            applyPhoto(bitmap, ctx.getSettings().stripWidth().get(), ctx.getSettings().bitmapScale().get(), ctx.getSettings());
                            break;
                        default:
                            throw new InternalError("unimplemented type: " + ctx.getSettings().orientation().get());

                    }
                });
            }
        }
    }

    private void applyPhoto(IBitmap origin, float stripWidth, float scale, SettingsFilmStrip settings) {
        int stripWidthI = (int) stripWidth;

        IGraphics graphics = origin.getGraphics();
        ICanvas canvas = graphics.createCanvas(origin);
        // Band thickness is scaled by output width over sub-bitmap width, e.g. 1000 / 500 gives 2,
        // so a 32 band becomes 64 pixels; a zero-width sub-bitmap yields infinity and falls back
        // to 1.
        float bitmapScale = origin.getWidth() * 1f / settings.subBitmap().get().getWidth();
        if (Float.isInfinite(bitmapScale)){
            bitmapScale = 1;
        }

        // first clear all affected
        IPaint clearPaint = origin.getGraphics().createPaint();
        clearPaint.setXfermode(origin.getGraphics().createXfermode(IXfermode.Mode.CLEAR));
        clearPaint.setColor(Color.WHITE);
        // Clearing the bands first means the gaps left between the black blocks show transparency
        // rather than the image underneath.
        canvas.drawRect(0,0,origin.getWidth(), stripWidthI * bitmapScale, clearPaint);
        canvas.drawRect(0,origin.getHeight() - stripWidthI * bitmapScale,origin.getWidth(),origin.getHeight(), clearPaint);
        clearPaint.destroy();

        // then draw the border
        IPaint filmPaint = graphics.createPaint();
        filmPaint.setColor(Color.BLACK);
        filmPaint.setStyle(IPaint.Style.FILL);
        drawHorizontalBar(canvas, filmPaint, 0,0,origin.getWidth(), stripWidthI * bitmapScale);
        // The lower bar starts one band thickness above the bottom edge so it ends flush with the
        // image.
        drawHorizontalBar(canvas, filmPaint, 0,origin.getHeight()-stripWidthI * bitmapScale  ,origin.getWidth(), stripWidthI * bitmapScale);
        filmPaint.destroy();

        canvas.destroy();
    }

    /**
     * Here bottom is used as the horizontal length of the bar and width as its thickness; the bar
     * is split into quarters: a solid top rail, a middle row of blocks, and a solid rail over the
     * last two quarters.
     */
    private void drawHorizontalBar(ICanvas canvas, IPaint filmPaint, float left, float top, float bottom, float width) {
        float stripWidth = width / 4f;
        canvas.drawRect(left,top,left + bottom,top + stripWidth, filmPaint);

        // Example: length 640 and thickness 32 give (int)(640 / 16) - 1 = 39 segments of about
        // 16.4 pixels, and the loop draws 39 / 2 + 1 = 20 blocks, each two segments apart.
        int segments = (int) (bottom / (width / 2)) - 1;
        float segmentWidth = bottom / segments;
        float offset = segmentWidth/2f;

        // Blocks cover every other segment, starting half a segment in; the segments skipped stay
        // transparent.
        for (int i = 0; i < segments/2+1; i++) {
            float l = offset;
            float t = top + stripWidth;
            float r = offset + segmentWidth;
            float b = top + 3*stripWidth;
            canvas.drawRect(l,t,r, b, filmPaint);
            offset = offset + 2*segmentWidth;
        }

        canvas.drawRect(left,top + 3*stripWidth, left + bottom, top + width, filmPaint);


    }

    /**
     * Vertical counterpart of applyPhoto: clears the left and right bands, then draws a bar in
     * each.
     */
    private void applyFilm(IBitmap origin, float stripWidth, float scale, SettingsFilmStrip settings) {
        int stripWidthI = (int) stripWidth;

        IGraphics graphics = origin.getGraphics();
        ICanvas canvas = graphics.createCanvas(origin);
        float bitmapScale = origin.getWidth() * 1f / settings.subBitmap().get().getWidth();
        if (Float.isInfinite(bitmapScale)){
            bitmapScale = 1;
        }
        //first clear all affected
        IPaint clearPaint = origin.getGraphics().createPaint();
        clearPaint.setXfermode(origin.getGraphics().createXfermode(IXfermode.Mode.CLEAR));
        clearPaint.setColor(Color.WHITE);
        // Left band spans x from 0 to the scaled thickness over the full height; the right band
        // mirrors it against the right edge.
        canvas.drawRect(0, 0, stripWidthI * bitmapScale, origin.getHeight(), clearPaint);
        canvas.drawRect(origin.getWidth() - stripWidthI * bitmapScale , 0, origin.getWidth(), origin.getHeight(), clearPaint);
        clearPaint.destroy();

        //then draw the border
        IPaint filmPaint = graphics.createPaint();
        filmPaint.setColor(Color.BLACK);
        filmPaint.setStyle(IPaint.Style.FILL);
        drawVerticalBar(canvas, filmPaint, 0, 0, stripWidthI * bitmapScale, origin.getHeight());
        drawVerticalBar(canvas, filmPaint, origin.getWidth() - stripWidthI * bitmapScale, 0, stripWidthI * bitmapScale, origin.getHeight());
        filmPaint.destroy();

        canvas.destroy();
    }

    /**
     * Splits the bar thickness into quarters: a left rail, a middle column of blocks spaced along
     * the length, and a right rail over the last two quarters.
     */
    private void drawVerticalBar(ICanvas canvas, IPaint filmPaint, float left, float top, float width, float length) {
        float stripWidth = width / 4f;
        canvas.drawRect(left,top,left + stripWidth, top + length, filmPaint);
        // Example: length 480 and width 32 give quarters of 8, (int)(480 / 16) - 1 = 29 segments
        // of about 16.55 pixels, and 15 blocks spaced about 33.1 pixels apart.
        int segments = (int) (length / (width / 2)) - 1;
        float segmentWidth = length / segments;
        float offset = segmentWidth/2f;

        for (int i = 0; i < segments/2+1; i++) {
            float l = left + stripWidth;
            // Block positions are measured from y = 0; both callers pass top as 0.
            float t = offset;


            float r = left + 3*stripWidth;
            float b = offset + segmentWidth;
            canvas.drawRect(l,t,r, b, filmPaint);
            offset = offset + 2*segmentWidth;
        }

        canvas.drawRect(left + 3*stripWidth , top,left + width, top + length, filmPaint);

    }

    @Override
    public void destroy() {
        mDestroyed = true;
        // Releases the bitmap cached from the last SubBitmap.merge run.
        UtilBitmap.destroy(mToRecycle);
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.DEFAULT_BI_ENDIAN;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getVersion() {
        return 1;
    }

}
