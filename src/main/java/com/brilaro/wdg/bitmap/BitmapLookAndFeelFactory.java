/*
 * Builds BitmapLookAndFeel instances that pair a renderer with resize options and a rasterizer,
 * and caches them so that repeated requests with the same settings return the same instance. Each
 * caching factory method looks up its settings by rasterizer class, renderer identity, width,
 * height and color, using -1 for parts it does not use, and constructs and stores a new instance
 * only on a miss; scale builds a fresh one on every call. The nested rasterizers turn a decoded
 * input bitmap into the output: passed through, shrunk to fit, letterboxed on a fill color,
 * redrawn through a Scale, or cropped about the center or bottom center. The option classes carry
 * the target sizes and the Scale each rasterizer reads.
 */
package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import std.Panic;

/**
 * factory class to cache look and feel instances
 */
public class BitmapLookAndFeelFactory
{
    /**
     * Shared by all factory methods and guarded by its own monitor; add keeps it at no more than
     * 51 entries.
     */
    private final static List<CachedLnF> sLnfCache = new ArrayList<>();

    /**
     * Rotate settings have no size or color, so all calls for the same renderer share one entry
     * keyed -1, -1, -1.
     */
    public static BitmapLookAndFeel<?> rotate(final IGraphics renderer)
    {
        BitmapLookAndFeel<?> lnf = get(LnFRotate.class, renderer, -1, -1, -1);
        if (lnf == null)
        {
            lnf = new BitmapLookAndFeel<>(renderer, new OptsRotate(Scale.none(), 1, true, true), new LnFRotate());
            add(LnFRotate.class, renderer, -1, -1, -1, lnf);
        }
        return lnf;
    }

    /**
     * Cached per renderer and width x height, with color keyed as -1; the Scale is
     * scaleToFitInside for those sizes.
     */
    public static BitmapLookAndFeel<?> fitInside(final IGraphics renderer, final int width, final int height)
    {
        BitmapLookAndFeel<?> lnf = get(LnFFitInside.class, renderer, width, height, -1);
        if (lnf == null)
        {
            final Scale scale = Scale.scaleToFitInside(width, height);
            lnf = new BitmapLookAndFeel<>(renderer, new OptsFitInside(scale, 1, true, true, width, height), new LnFFitInside());
            add(LnFFitInside.class, renderer, width, height, -1, lnf);
        }
        return lnf;
    }

    /**
     * Here the color is part of the key, so the same size with two fill colors gives two cache
     * entries.
     */
    public static BitmapLookAndFeel fitInsideFill(final IGraphics renderer, final int width, final int height, final int color)
    {
        BitmapLookAndFeel<?> lnf = get(LnFFitInsideFill.class, renderer, width, height, color);
        if (lnf == null)
        {
            final Scale scale = Scale.scaleToFitInside(width, height);
            lnf = new BitmapLookAndFeel<>(renderer, new OptsFitInsideFill(scale, 1, true, true, width, height, color), new LnFFitInsideFill());
            add(LnFFitInsideFill.class, renderer, width, height, color, lnf);
        }
        return lnf;
    }

    /**
     * Returns a look and feel which scales to fit the given dimension outside and crops it at
     * the center. If height or width are Integer.MAX_VALUE, the aspect ratio will be kept.
     */
    public static BitmapLookAndFeel cropCenter(final IGraphics renderer, final int width, final int height)
    {
        BitmapLookAndFeel<?> lnf = get(LnFCropCenter.class, renderer, width, height, -1);
        if (lnf == null)
        {
            lnf = new BitmapLookAndFeel<>(renderer, new OptsCropCenter(1, true, true, width, height), new LnFCropCenter());
            add(LnFCropCenter.class, renderer, width, height, -1, lnf);
        }
        return lnf;
    }

    /**
     * Uses the same options as cropCenter, but the different rasterizer class keeps the two in
     * separate cache entries.
     */
    public static BitmapLookAndFeel cropCenterBottom(final IGraphics renderer, final int width, final int height)
    {
        BitmapLookAndFeel<?> lnf = get(LnFCropCenterBottom.class, renderer, width, height, -1);
        if (lnf == null)
        {
            lnf = new BitmapLookAndFeel<>(renderer, new OptsCropCenter(1, true, true, width, height), new LnFCropCenterBottom());
            add(LnFCropCenterBottom.class, renderer, width, height, -1, lnf);
        }
        return lnf;
    }

    /**
     * Not cached: every call builds a new instance, since a Scale has no place in the cache key.
     */
    public static BitmapLookAndFeel scale(final IGraphics renderer, final Scale scale)
    {
        ScaleOptions opts = new ScaleOptions(1, true, true, scale);
        return new BitmapLookAndFeel(renderer, opts, new LnFScale());
    }

    /**
     * Linear scan in which the renderer is matched by reference, so an equal but distinct
     * IGraphics misses; returns null when nothing matches.
     */
    private static BitmapLookAndFeel<?> get(final Class<?> type, final IGraphics renderer, final int width, final int height, final int color)
    {
        synchronized (sLnfCache)
        {
            final int len = sLnfCache.size();
            for (int i = 0; i < len; i++)
            {
                CachedLnF c = sLnfCache.get(i);
                if (c.mType == type && c.mGraphics == renderer && c.mWidth == width && c.mHeight == height && c.mColor == color)
                {
                    return c.mLnF;
                }
            }
        }
        return null;
    }

    /**
     * The nested get re-enters the same monitor, which Java allows, and drops the new entry if one
     * with the same key was stored after the caller's miss.
     */
    private static void add(final Class<?> type, final IGraphics renderer, final int width, final int height, final int color, final BitmapLookAndFeel<?> lnF)
    {
        synchronized (sLnfCache)
        {
            if (get(type, renderer, width, height, color) != null)
            {
                // no dup
                return;
            }
            // Eviction starts once the list holds 51 entries: a random index is removed and the
            // new entry added, so 51 becomes 50 and then 51 again.
            if (sLnfCache.size() > 50)
            {
                sLnfCache.remove((int) (Math.random() * sLnfCache.size()));
            }

            sLnfCache.add(new CachedLnF(type, renderer, width, height, color, lnF));
        }
    }


    private static class LnFScale implements BitmapLookAndFeel.BitmapRasterizer<ScaleOptions>
    {


        @Override
        public IBitmap createBitmap(final ScaleOptions opts, final IBitmap in) throws OutOfMemoryError
        {
            final IGraphics g = in.getGraphics();
            final Scale scale = opts.getScale();
            // scaled is the target size for the input dimensions; applicationMatrix turns it into
            // the canvas matrix and clip rect, with centered gravity on both axes.
            Dimension scaled = scale.apply(new Dimension(in.getWidth(), in.getHeight()));

            Scale.MatrixAndRect matrixAndRect = scale.applicationMatrix(g, new Dimension(in.getWidth(), in.getHeight()), EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL),
                    scaled, EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL));


            // The output keeps the input's own width and height; only the matrix and clip decide
            // where the scaled pixels land.
            Rect ext = new Rect(0, 0, in.getWidth(), in.getHeight());
            IBitmap out = g.createBitmap(ext.width(), ext.height());
            ICanvas canvas = g.createCanvas(out);
            IPaint p = g.createPaint();
            p.setFilterBitmap(true);
            canvas.setMatrix(matrixAndRect.matrix);

            canvas.clipRect(matrixAndRect.rect);


            canvas.drawBitmap(in, 0, 0, p);


            // Only the canvas and paint are released; the input stays with the caller, and the new
            // output is returned to it.
            canvas.destroy();
            p.destroy();
            return out;
        }
    }

    private static class ScaleOptions extends AbsLookAndFeelOptions
    {

        public ScaleOptions(int samplingSize, boolean preferPreRotate, boolean preferQuality, Scale scale)
        {
            super(scale, samplingSize, preferPreRotate, preferQuality);
        }
    }

    /**
     * Target width, height and fill color; one size may be Integer.MAX_VALUE, in which case it is
     * derived from the input's aspect ratio.
     */
    private static class OptsFitInsideFill extends AbsLookAndFeelOptions
    {
        private final int mColor;
        private final int mWidth;
        private final int mHeight;

        public OptsFitInsideFill(Scale scale, int samplingSize, boolean preferPreRotate, boolean preferQuality, int width, int height, int color)
        {
            super(scale, samplingSize, preferPreRotate, preferQuality);
            mColor = color;
            mWidth = width;
            mHeight = height;
        }

        public int getHeight()
        {
            return mHeight;
        }

        public int getWidth()
        {
            return mWidth;

        }

        public int getColor()
        {
            return mColor;
        }


    }

    private static class LnFFitInsideFill implements BitmapLookAndFeel.BitmapRasterizer<OptsFitInsideFill>
    {

        @Override
        public IBitmap createBitmap(final OptsFitInsideFill opts, final IBitmap in) throws OutOfMemoryError
        {
            final IGraphics g = in.getGraphics();
            int width = opts.getWidth();
            int height = opts.getHeight();
            // Width is checked first. Example: an 800x600 input with height 300 gives width
            // (int)(300 * 1.333) = 400; with width 400 instead, height becomes (int)(400 * 0.75) =
            // 300.
            if (width == Integer.MAX_VALUE)
            {
                float aspect = in.getWidth() / (float) in.getHeight();
                width = (int) (opts.getHeight() * aspect);
            }
            else if (height == Integer.MAX_VALUE)
            {
                float aspect = in.getHeight() / (float) in.getWidth();
                height = (int) (opts.getWidth() * aspect);
            }

            IBitmap out = g.createBitmap(width, height);
            // Filling first leaves the color visible in the bands that the fitted image does not
            // cover.
            out.eraseColor(opts.getColor());
            ICanvas c = g.createCanvas(out);

            // The smaller ratio keeps the whole input visible. Example: 800x600 into 400x400 gives
            // min(0.5, 0.667) = 0.5, so 400x300 drawn at dst (0, 50, 400, 350).
            float scale = Math.min(width / (float) in.getWidth(), height / (float) in.getHeight());
            int fitWidth = (int) (scale * in.getWidth());
            int fitHeight = (int) (scale * in.getHeight());
            Rect src = new Rect(0, 0, in.getWidth(), in.getHeight());
            Rect dst = new Rect(width / 2 - fitWidth / 2, height / 2 - fitHeight / 2, width / 2 + fitWidth / 2, height / 2 + fitHeight / 2);
            IPaint p = g.createPaint();
            // Filtering follows preferQuality, which fitInsideFill always sets to true.
            p.setFilterBitmap(opts.isPreferQuality());
            c.drawBitmap(in, src, dst, p);
            c.destroy();
            p.destroy();
            return out;
        }


    }

    private static class OptsFitInside extends AbsLookAndFeelOptions
    {

        private final int mHeight;
        private final int mWidth;

        public OptsFitInside(Scale scale, final int samplingSize, final boolean preferPreRotate, final boolean preferQuality, final int width, final int height)
        {
            super(scale, samplingSize, preferPreRotate, preferQuality);
            mHeight = height;
            mWidth = width;
        }

        public int getHeight()
        {
            return mHeight;
        }

        public int getWidth()
        {
            return mWidth;

        }
    }

    private static class LnFFitInside implements BitmapLookAndFeel.BitmapRasterizer<OptsFitInside>
    {

        @Override
        public IBitmap createBitmap(final OptsFitInside opts, final IBitmap in) throws OutOfMemoryError
        {
            // Width is checked first; the height branch runs when the width already fits or the
            // width-fitted height would still be too tall.
            // Example: 800x600 into 400x400 gives 400x300, and 300x600 gives 200x400.
            if (in.getWidth() > opts.getWidth() && (int) (opts.getWidth() / (float) in.getWidth() * in.getHeight()) <= opts.getHeight())
            {
                float aspect = opts.getWidth() / (float) in.getWidth();
                return UtilBitmap.createBitmap(in, opts.getWidth(), (int) (aspect * in.getHeight()), true);
            }
            else if (in.getHeight() > opts.getHeight())
            {
                float aspect = opts.getHeight() / (float) in.getHeight();
                return UtilBitmap.createBitmap(in, (int) (aspect * in.getWidth()), opts.getHeight(), true);
            }
            // No upscaling: an input within both limits is returned as the same object, not a
            // copy.
            return in;
        }
    }

    private static class OptsRotate extends AbsLookAndFeelOptions
    {

        public OptsRotate(Scale scale, int samplingSize, boolean preferPreRotate, boolean preferQuality)
        {
            super(scale, samplingSize, preferPreRotate, preferQuality);
        }
    }

    private static class LnFRotate implements BitmapLookAndFeel.BitmapRasterizer<OptsRotate>
    {

        @Override
        public IBitmap createBitmap(final OptsRotate opts, final IBitmap in) throws OutOfMemoryError
        {
            // Returns the input object itself without drawing anything.
            return in;
        }
    }

    /**
     * Holds the Scale and the two preference flags shared by every option class.
     */
    private abstract static class AbsLookAndFeelOptions implements BitmapLookAndFeel.LookAndFeelOptions
    {
        private final boolean mPreferPreRotate;
        private final boolean mPreferQuality;
        private final Scale mScale;

        public AbsLookAndFeelOptions(Scale scale, final int samplingSize, final boolean preferPreRotate, final boolean preferQuality)
        {
            mPreferPreRotate = preferPreRotate;
            mPreferQuality = preferQuality;
            mScale = scale;
        }

        @Override
        public final boolean isPreferPreRotate()
        {
            return mPreferPreRotate;
        }

        @Override
        public final boolean isPreferQuality()
        {
            return mPreferQuality;
        }




        @Override
        public Scale getScale()
        {
            return mScale;
        }

        /**
         * Builds a debug string from this object's public getters via reflection, so subclasses
         * show their own fields without overriding it.
         */
        @Override
        public String toString()
        {
            StringBuilder b = new StringBuilder();
            b.append(getClass().getName());
            b.append("[");

            Method[] methods = getClass().getMethods();
            // getMethods returns methods in no particular order, so sorting by name keeps the
            // output stable.
            Arrays.sort(methods, (lhs, rhs) -> lhs.getName().compareTo(rhs.getName()));
            for (Method method : methods)
            {
                // Skips generic methods and methods not named like getters; getClass from Object
                // also passes this test and appears in the output.
                if (method.getTypeParameters().length > 0 || !(method.getName().startsWith("get") || method.getName().startsWith("is")))
                {
                    continue;
                }
                try
                {
                    Object res = method.invoke(this);
                    b.append(method.getName());
                    b.append("=");
                    b.append(res);
                    b.append(",");
                }
                catch (IllegalAccessException e)
                {
                    // Reflection failures are rethrown as Panic, so toString does not return a
                    // partial string.
                    throw new Panic(e);
                }
                catch (InvocationTargetException e)
                {
                    throw new Panic(e);
                }
            }

            b.append("]");
            return b.toString();
        }
    }

    private static class LnFCropCenter implements BitmapLookAndFeel.BitmapRasterizer<OptsCropCenter>
    {

        @Override
        public IBitmap createBitmap(final OptsCropCenter opts, final IBitmap in) throws OutOfMemoryError
        {
            int width = opts.getWidth();
            int height = opts.getHeight();
            // The same Integer.MAX_VALUE handling as in LnFFitInsideFill: the open side follows
            // the input's aspect ratio.
            if (width == Integer.MAX_VALUE)
            {
                float aspect = in.getWidth() / (float) in.getHeight();
                width = (int) (opts.getHeight() * aspect);
            }
            else if (height == Integer.MAX_VALUE)
            {
                float aspect = in.getHeight() / (float) in.getWidth();
                height = (int) (opts.getWidth() * aspect);
            }
            final IGraphics g = in.getGraphics();
            IBitmap out = g.createBitmap(width, height);
            ICanvas canvas = g.createCanvas(out);

            Rect src = new Rect();
            // src is filled from the options' fit-outside Scale for the input size, anchored at
            // the center; that Scale was built from the raw option sizes, including any
            // Integer.MAX_VALUE.
            opts.getScale().calculateSrcRect(new Dimension(in.getWidth(), in.getHeight()), Gravity.CENTER(), src);


            // src is drawn into the whole output, so the output size always equals the resolved
            // width x height.
            Rect dst = new Rect(0, 0, width, height);
            IPaint p = g.createPaint();
            p.setFilterBitmap(true);
            canvas.drawBitmap(in, src, dst, p);
            canvas.destroy();
            p.destroy();
            return out;
        }
    }

    private static class LnFCropCenterBottom implements BitmapLookAndFeel.BitmapRasterizer<OptsCropCenter>
    {

        @Override
        public IBitmap createBitmap(final OptsCropCenter opts, final IBitmap in) throws OutOfMemoryError
        {
            int width = opts.getWidth();
            int height = opts.getHeight();
            if (width == Integer.MAX_VALUE)
            {
                float aspect = in.getWidth() / (float) in.getHeight();
                width = (int) (opts.getHeight() * aspect);
            }
            else if (height == Integer.MAX_VALUE)
            {
                float aspect = in.getHeight() / (float) in.getWidth();
                height = (int) (opts.getWidth() * aspect);
            }
            final IGraphics g = in.getGraphics();
            IBitmap out = g.createBitmap(width, height);
            ICanvas canvas = g.createCanvas(out);

            Rect src = new Rect();
            // This gravity is the only difference from LnFCropCenter: the source region is placed
            // with CENTER_BOTTOM instead of CENTER.
            opts.getScale().calculateSrcRect(new Dimension(in.getWidth(), in.getHeight()), Gravity.CENTER_BOTTOM(), src);


            Rect dst = new Rect(0, 0, width, height);
            IPaint p = g.createPaint();
            p.setFilterBitmap(true);
            canvas.drawBitmap(in, src, dst, p);
            canvas.destroy();
            p.destroy();
            return out;
        }
    }

    /**
     * Options for the crop look and feels, scaling to fit outside the given dimension.
     */
    private static class OptsCropCenter extends AbsLookAndFeelOptions
    {


        private final int mWidth;
        private final int mHeight;

        public OptsCropCenter(final int samplingSize, final boolean preferPreRotate, final boolean preferQuality, final int width, final int height)
        {
            // The Scale is derived here from the target sizes, so there is no Scale parameter, and
            // both crop rasterizers read it.
            super(Scale.scaleToFitOutside(width,height),samplingSize, preferPreRotate, preferQuality);
            mWidth = width;
            mHeight = height;
        }

        public int getHeight()
        {
            return mHeight;
        }

        public int getWidth()
        {
            return mWidth;
        }
    }

    /**
     * One cache entry: the five key fields that get compares, plus the instance they map to;
     * unused key parts hold -1.
     */
    private static class CachedLnF
    {
        private final int mColor;
        private final Class<?> mType;
        private final IGraphics mGraphics;
        private final int mWidth;
        private final int mHeight;
        private final BitmapLookAndFeel<?> mLnF;

        public CachedLnF(final Class<?> type, final IGraphics graphics, final int width, final int height, final int color, final BitmapLookAndFeel<?> lnF)
        {
            mColor = color;
            mType = type;
            mGraphics = graphics;
            mWidth = width;
            mHeight = height;
            mLnF = lnF;
        }
    }
}
