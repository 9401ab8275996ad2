package com.brilaro.wdg;

/**
 * A geometric path of lines and curves, as android.graphics.Path.
 */
public interface IPath {
    void reset();

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void quadTo(float x1, float y1, float x2, float y2);

    void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3);

    void close();
}
