package com.brilaro.wdg;

import de.brilaro.core.lang.RefObject;

/**
 * Helpers to render the part of an {@link IBitmap} which is described by {@link SubBitmapIntrinsics}. The matrix
 * {@link SubBitmapIntrinsics#getMatrix(IGraphics)} translates a (0,0) topleft located part into the coordinate system of the source bitmap.
 */
public class SubBitmap {
    /**
     * A callback which is being invoked whenever a buffer is available
     */
    public interface BufferCallback {
        void onBufferAvailable(IBitmap buffer);
    }

    /**
     * Draws the part of src described by clip into dst, which is recreated if its size does not fit. The matrix used for drawing is
     * returned in out.
     */
    private static IBitmap createClipInternal2(IBitmap src, IBitmap dst, RefObject<IMatrix> out, Dimension maxRes, SubBitmapIntrinsics clip) {
        IGraphics gfx = src.getGraphics();

        // Ratio of source width to the maximum resolution, e.g. 1000 px source and 500 px maxRes
        // give 2.
        float invNormalizeTargetBMP = (float) src.getWidth() / (float) maxRes.getWidth();
        // Scale of the clip matrix, taken as the length one unit maps to.
        float strideFactor = clip.getMatrix(src.getGraphics()).mapRadius(1F);
        // Target size is the clip's share of maxRes, corrected by the stride and scaled to the
        // source. E.g. clip width 200, maxRes 500, stride 1, source 1000 give 400 px.
        float newTargetWidth = clip.getWidth() / ((float) maxRes.getWidth() * strideFactor) * src.getWidth();
        float newTargetHeight = clip.getHeight() / ((float) maxRes.getHeight() * strideFactor) * src.getHeight();

        // Truncated to int and clamped to at least 1 px, so a tiny or zero clip still yields a
        // drawable bitmap.
        Dimension reqBMPtDim = new Dimension(
                Math.max(1, (int) newTargetWidth),
                Math.max(1, (int) newTargetHeight));

        // dst is reused only on an exact size match; otherwise it is destroyed, so callers must
        // use the returned bitmap and not their old reference.
        if (!reqBMPtDim.matches(dst)) {
            UtilBitmap.destroy(dst);
            dst = gfx.createBitmap(reqBMPtDim.getWidth(), reqBMPtDim.getHeight());
        }

        IMatrix overflowCorrMat = clip.getMatrix(gfx);
        IMatrix shrinkCorrection = gfx.createMatrix();

        float[] backingValues = new float[9];
        overflowCorrMat.getValues(backingValues);
        shrinkCorrection.setValues(backingValues);

        // scale the clip matrix to the size of the source and compensate the stride factor, including the translation
        shrinkCorrection.postScale(invNormalizeTargetBMP, invNormalizeTargetBMP);
        // Pre- and post-scaling by the same factor keeps the linear part of an affine matrix and
        // multiplies its translation by invNormalizeTargetBMP.
        shrinkCorrection.preScale(1F / invNormalizeTargetBMP, 1F / invNormalizeTargetBMP);
        shrinkCorrection.preScale(1F / strideFactor, 1F / strideFactor);
        shrinkCorrection.getValues(backingValues);
        // Indices 2 and 5 are the translation; dividing them keeps the offset consistent with the
        // 1/strideFactor scale above.
        backingValues[2] /= strideFactor;
        backingValues[5] /= strideFactor;
        shrinkCorrection.setValues(backingValues);


        IPaint paint = gfx.createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        ICanvas canvas = gfx.createCanvas(dst);
        canvas.drawBitmap(src, shrinkCorrection, paint);
        canvas.destroy();
        paint.destroy();
        // Callers get the exact matrix used for drawing, so merge can invert it.
        out.set(shrinkCorrection);
        return dst;
    }

    /*
     * Clips bmp1 into bmp2 (or a new bitmap), hands both buffers to the callbacks and then draws the clipped result back onto bmp1
     * using the inverted clip matrix. Returns the clipped bitmap.
     */
    public static IBitmap merge(Dimension possibleMaxRes, SubBitmapIntrinsics clip, IBitmap bmp1, IBitmap bmp2, BufferCallback clipDestroyer, BufferCallback toClipRenderer) {
        RefObject<IMatrix> clipMatOut = new RefObject<IMatrix>();
        // bmp2 may be destroyed and replaced here; only clipResult is valid afterwards.
        IBitmap clipResult = createClipInternal2(bmp1, bmp2, clipMatOut, possibleMaxRes, clip);

        // Both callbacks run before bmp1 is drawn over below.
        clipDestroyer.onBufferAvailable(bmp1);
        toClipRenderer.onBufferAvailable(clipResult);

        //render onto itself
        ICanvas copyByDraw = bmp1.getGraphics().createCanvas(bmp1);

        IPaint paint = bmp1.getGraphics().createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        IMatrix invertedClipMatrix = bmp1.getGraphics().createMatrix();
        // The inverse maps clip coordinates back into bmp1's coordinate system.
        clipMatOut.get().invert(invertedClipMatrix);

        copyByDraw.drawBitmap(clipResult, invertedClipMatrix, paint);
        copyByDraw.destroy();
        paint.destroy();

        return clipResult;
    }
}
