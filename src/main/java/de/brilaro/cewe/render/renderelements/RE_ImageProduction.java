/*
 * Draws an RImage onto a canvas. It decodes only the image info to get the rotated size, then uses
 * that size, the inner matrix's scale and the factor to choose a pixel size, and loads a bitmap
 * that fits inside it, possibly a thumbnail. When the object has effects, a filter stack applies
 * them to the loaded bitmap before drawBitmap rescales the matrix so the smaller bitmap covers the
 * same area. render fills mTmpMatrixValues, and drawBitmap reads the translation from it, so
 * render must run first.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.filter.FilterStack;

import de.brilaro.cewe.render.model.RImage;

import java.io.IOException;

import std.Err;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class RE_ImageProduction extends AbsRenderElementProduction<RImage> {

    private float[] mTmpMatrixValues = new float[9];

    private final DataSourcePool mPool;
    private IGraphics mContext;

    public RE_ImageProduction(IGraphics context, RImage r, DataSourcePool pool, IBitmap recycle) {
        super(context, r);
        mContext = context;
        mPool = pool;
    }

    /**
     * Builds the message from the image id and the decode state, and attaches the first decoder
     * error, if there is one, as the cause.
     */
    protected static void throwIOException(String msg, Id src, BitmapLookAndFeel.AdvancedBitmapResult info) throws IOException {
        String message = String.format("%s (image=%s) (decState=%s)", msg, src.toString(), info.getState());
        Err.ErrException e = info.getDecoderError().size() > 0 ? info.getDecoderError().get(0).asException() : null;
        throw new IOException(message, e);
    }

    @Override
    public void render(final ICanvas canvas, final float scaleFactor) throws Exception {
        RImage r = getObject();
        final IMatrix matrix = createMatrix();
        r.getInnerImageMatrix(mTmpMatrixValues);
        matrix.setValues(mTmpMatrixValues);

        Result<ImageInfo, DecErr> infoResult = UtilBitmap.decodeInfo(mContext, mPool, getObject().getFile());
        infoResult.assertOk();
        ImageInfo imageInfo = infoResult.get();
        Dimension sizeInfo = imageInfo.getRotatedSize();

        // For a uniform scale s, mapRadius(1) returns s. For example, scale 0.5 with scaleFactor 2
        // on a 4000 px wide image gives factor 0.65 and xSize 4000*2*0.65 = 5200.
        float factor = matrix.mapRadius(1);
        // TODO what is this correction factor?
        factor = factor * 1.3f;

        final int xSize = (int) (sizeInfo.getWidth() * scaleFactor * factor);
        final int ySize = (int) (sizeInfo.getHeight() * scaleFactor * factor);

        // nothing to draw for an empty target size
        if (xSize == 0 || ySize == 0) {
            return;
        }

        // load a bitmap fitting into the requested size, thumbnails may be used
        BitmapLookAndFeel.AdvancedBitmapResult src = BitmapLookAndFeelFactory.fitInside(mContext, xSize, ySize)
                .execute(mPool, getObject().getFile(), null, BitmapLookAndFeel.LoadFlag.NotSloppy, BitmapLookAndFeel.LoadFlag.UseThumbnails);
        // Sloppy low-resolution results are still accepted for drawing; any other state throws
        // with the decoder error attached.
        switch (src.getState()) {
            case SloppyLowResThumb:
            case SloppyLowResOriginal:
            case Ok:
                break;
            default:
                throwIOException("not able to load imagedata", getObject().getFile(), src);
        }


        // Effects need the image's DTO. If DS.get fails, the effects are skipped without error and
        // the unfiltered bitmap is drawn.
        if (r.getEffects() != null && r.getEffects().size() > 0) {
            Result<DTO, DSErr> dtoResult = DS.get(mPool, getObject().getFile());
            if (dtoResult.isOk()) {
                FilterStack stack = FilterStack.createWithOrigin(mPool, dtoResult.get());
                try {
                    stack.run(r.getEffects(), src.getBitmap().get());
                } finally {
                    stack.destroy();
                }
            }
        }
        try {
            drawBitmap(canvas, sizeInfo, src.getBitmap().get(), matrix, scaleFactor);
        } catch (Exception e) {
            throw e;
        } finally {
            // The loaded bitmap is destroyed after drawing, whether drawing succeeded or threw.
            src.getBitmap().get().destroy();
        }
    }

    private void drawBitmap(ICanvas c, Dimension sizeInfo, IBitmap b, IMatrix matrix, float scaleFactor) throws IOException {
        RImage r = getObject();
        if (matrix == null) {
            matrix = createMatrix();
            r.getInnerImageMatrix(mTmpMatrixValues);
            matrix.setValues(mTmpMatrixValues);
        }


        // TODO scale down additionally, if the image downloaded was larger than requested
        // scale by resolution and by our targetpreviewsize/resizedBitmap size
        float scale = (float) (scaleFactor * (sizeInfo.getWidth() / (double) b.getWidth()));

        float transX = this.mTmpMatrixValues[2] * scaleFactor;
        float transY = this.mTmpMatrixValues[5] * scaleFactor;
        // The translation is removed, the scale is applied, and then the translation is added back
        // times scaleFactor, so the position grows by scaleFactor alone and not by the bitmap
        // scale.
        matrix.postTranslate(-mTmpMatrixValues[2], -mTmpMatrixValues[5]);
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);

        c.drawBitmap(b, matrix, createPaint());
    }


    @Override
    public void destroy() {
        super.destroy();
    }

}
