package com.brilaro.wdg;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A graphics backend: creates bitmaps, canvases, paints, matrices and the other drawing objects,
 * and decodes and encodes image files.
 */
public interface IGraphics {

    /**
     * The file formats bitmaps can be encoded to.
     */
    enum IImageFormat {
        JPEG, PNG
    }

    FontManager getFontManager();

    IBitmap createBitmap(int width, int height);

    IBitmap createBitmap(int width, int height, PixelFormat pixelFormat);

    IBitmap decodeFile(File f) throws DecodingException;

    IBitmap decodeStream(InputStream inputStream);

    IBitmap decodeStream(InputStream input, ImageDecoderOptions options) throws DecodingException;

    /**
     * quality ranges from 0 to 100 and only matters for lossy formats.
     */
    void encodeFile(IBitmap srcBitmap, File dstFile, IImageFormat imageFormat, int quality) throws EncodingException;

    void encodeStream(IBitmap srcBitmap, OutputStream dstStream, IImageFormat imageFormat, int quality) throws EncodingException;

    IMatrix createMatrix();

    IPaint createPaint();

    ICanvas createCanvas(IBitmap bitmap);

    IShader createRadialGradient(float centerX, float centerY, float radius, int centerColor, int edgeColor, IShader.TileMode tileMode);

    IShader createLinearGradient(float x0, float y0, float x1, float y1, int color0, int color1, IShader.TileMode tileMode);

    IShader createBitmapShader(IBitmap src, IShader.TileMode tileX, IShader.TileMode tileY);

    IXfermode createXfermode(IXfermode.Mode mode);

    IPath createPath();

    IColorMatrixColorFilter createColorMatrixColorFilter(float[] matrix);

    /**
     * Loads the native video libraries the backend needs for video decoding and encoding.
     */
    void loadFFMPEGLibs();

    /**
     * Reserves heap for a width x height bitmap before it is allocated outside the backend; fails
     * when there is not enough memory. Pair with virtualRelease.
     */
    void virtualAlloc(int width, int height);

    void virtualRelease(int width, int height);
}
