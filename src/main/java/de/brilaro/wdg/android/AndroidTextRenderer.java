package de.brilaro.wdg.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws and measures text in place of the plain Canvas text calls, e.g. to render emoji glyphs.
 * Set on {@link AndroidGraphics#setTextRenderer}.
 */
public interface AndroidTextRenderer {
    /**
     * Draws text[start, end) with its baseline starting at (x, y), as Canvas.drawText.
     */
    void drawText(Canvas canvas, CharSequence text, int start, int end, float x, float y, Paint paint);

    /**
     * The font metrics that drawing text with paint takes.
     */
    Paint.FontMetrics getTextFontMetrics(Paint paint, CharSequence text);
}
