/*
 * Declares the drawing style an ICanvas call applies: colour and alpha, smoothing flags, stroke
 * width, join, cap and fill style, text size and typeface, and the shader, transfer mode and
 * colour filter from the same IGraphics.
 */
package com.brilaro.wdg;

/**
 * Style and colour information for drawing, as android.graphics.Paint.
 */
public interface IPaint extends IDestroyable {

    enum Style {
        FILL, STROKE, FILL_AND_STROKE
    }

    enum Join {
        MITER, ROUND, BEVEL
    }

    enum Cap {
        BUTT, ROUND, SQUARE
    }

    IGraphics getGraphics();

    void setColor(int color);

    void setAlpha(int alpha);

    void setAntiAlias(boolean aa);

    void setFilterBitmap(boolean filter);

    void setDither(boolean dither);

    void setSubpixelText(boolean subpixelText);

    void setUnderlineText(boolean underlineText);

    void setStrokeWidth(float width);

    void setStrokeJoin(Join join);

    void setStrokeCap(Cap cap);

    void setStyle(Style style);

    void setTextSize(float textSize);

    float getTextSize();

    float descent();

    float measureText(String text);

    /**
     * Unlike the other setters, these three return a value of the type they take.
     */
    ITypeface setTypeface(ITypeface typeface);

    void setShader(IShader shader);

    IXfermode setXfermode(IXfermode mode);

    IColorFilter setColorFilter(IColorFilter filter);
}
